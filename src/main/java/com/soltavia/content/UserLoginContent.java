/*
 * Wraps the UserProfile returned after login; getData returns null until setData is called.
 */
package com.soltavia.content;

/**
 * 登录之后的返回结果内容
 * 
 */
public class UserLoginContent extends BaseContent {
	private UserProfile data;

	public void setData(UserProfile data) {
		this.data = data;
	}

	public UserProfile getData() {
		return data;
	}

}
