/*
 * Builds this provider's authorisation page address by appending the provider name, as a query
 * parameter, to the server's authorize path.
 */
package com.soltavia.oauth;

import com.soltavia.net.SoltaviaApi;

/**
 * 百度授权配置。The provider's sign-in is not rebuilt: the dialog opens the stand-in authorisation
 * page on the app's own server, which sends the browser on to
 * http://www.portal.example/#expires_in=<seconds>&access_token=<token>,
 * the callback OAuthDialog waits for.
 */
public class BaiduOAuthConfig {

	public static final String PROVIDER = "baidu";

	public static String getAuthUrl() {
		return SoltaviaApi.getBaseUrl() + SoltaviaApi.PATH_OAUTH_AUTHORIZE + "?provider=" + PROVIDER;
	}
}
