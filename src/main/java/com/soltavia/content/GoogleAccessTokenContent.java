/*
 * Plain data holder filled from a JSON response; only getAccess_token maps a null field to an
 * empty string, and the other getters return null if parsing set their fields to null.
 */
package com.soltavia.content;

/**
 * 第三方授权码换取的令牌。Used for both the Google exchange (access_token, id_token) and the Sina
 * exchange (access_token, uid). The fields start as "" so callers can call equals on them.
 */
public class GoogleAccessTokenContent extends BaseContent {
	private String	access_token	= "";
	private String	id_token		= "";
	private String	uid				= "";

	public String getAccess_token() {
		return (access_token == null) ? "" : access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getId_token() {
		return id_token;
	}

	public void setId_token(String id_token) {
		this.id_token = id_token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
