/*
 * Response holding one nickname string for each of four bound third-party accounts, on top of
 * BaseContent's result, errorcode and *_valid fields. Every field starts as "" and each getter
 * returns it as stored, so a setter given null makes its getter return null.
 */
package com.soltavia.content;

public class ThirdAccountBindContent extends BaseContent {
	private String	sina_nickname		= "";
	private String	tencent_nickname	= "";
	private String	renren_nickname		= "";
	private String	qq_nickname			= "";
	
	public String getSina_nickname() {
		return sina_nickname;
	}
	
	public void setSina_nickname(String sina_nickname) {
		this.sina_nickname = sina_nickname;
	}
	
	public String getTencent_nickname() {
		return tencent_nickname;
	}
	
	public void setTencent_nickname(String tencent_nickname) {
		this.tencent_nickname = tencent_nickname;
	}
	
	public String getRenren_nickname() {
		return renren_nickname;
	}
	
	public void setRenren_nickname(String renren_nickname) {
		this.renren_nickname = renren_nickname;
	}
	
	public String getQq_nickname() {
		return qq_nickname;
	}
	
	public void setQq_nickname(String qq_nickname) {
		this.qq_nickname = qq_nickname;
	}
	
}
