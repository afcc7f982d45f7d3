/*
 * Builds the authorize page address for provider tencent and checks the text the callback returns.
 * isValidCode splits that text, and only when both a token and an openid are found does it store
 * them in the shared AppSettings.cache for the login step that follows.
 */
package com.soltavia.oauth;

import com.soltavia.base.AppSettings;
import com.soltavia.net.SoltaviaApi;

/**
 * 腾讯微博授权配置。The provider's sign-in is not rebuilt: the dialog opens the stand-in authorisation
 * page on the app's own server, which sends the browser on to
 * http://www.portal.example/#access_token=<token>&expires_in=<seconds>&openid=<openid>,
 * the callback OAuthDialog waits for.
 */
public class TencentOAuthConfig {

	public static final String PROVIDER = "tencent";

	public static String getAuthUrl() {
		return SoltaviaApi.getBaseUrl() + SoltaviaApi.PATH_OAUTH_AUTHORIZE + "?provider=" + PROVIDER;
	}

	/**
	 * Checks the text after "#access_token=" in the callback: the token, then '&'-separated
	 * fields, one of them openid. When both are present they are left in AppSettings.cache under
	 * the keys TencentLoginTask reads, "oauth_token" (the openid) and "oauth_token_secret" (the
	 * token), in the order loginTencentWithToken hands them over, and the code is valid.
	 */
	public static boolean isValidCode(String code) {
		if (code == null) {
			return false;
		}
		// For "tok&expires_in=60&openid=ab" the fields are tok, expires_in=60 and openid=ab,
		// giving token tok and openid ab; a later openid field overwrites an earlier one.
		String[] fields = code.split("&");
		String token = fields[0];
		String openId = "";
		for (int i = 1; i < fields.length; i++) {
			if (fields[i].startsWith("openid=")) {
				openId = fields[i].substring("openid=".length());
			}
		}
		if (token.equals("") || openId.equals("")) {
			return false;
		}
		AppSettings.cache.put("oauth_token", openId);
		AppSettings.cache.put("oauth_token_secret", token);
		return true;
	}
}
