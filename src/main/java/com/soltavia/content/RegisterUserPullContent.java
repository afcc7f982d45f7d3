/*
 * Response holder whose payload is the nested data object; data stays null when the response has
 * none, so it must be checked before isRegister or nickname is read.
 */
package com.soltavia.content;

/**
 * 登录第一步的返回结果: whether the account is registered (isRegister 1) or not (0), and the
 * nickname of a registered account.
 */
public class RegisterUserPullContent extends BaseContent {
	private UserData data;

	public UserData getData() {
		return data;
	}

	public void setData(UserData data) {
		this.data = data;
	}

	public static class UserData {
		private int		isRegister	= 0;
		private String	nickname	= "";

		public int getIsRegister() {
			return isRegister;
		}

		public void setIsRegister(int isRegister) {
			this.isRegister = isRegister;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
