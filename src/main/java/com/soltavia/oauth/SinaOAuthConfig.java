/*
 * Produces the authorize page address tagged provider=sina; because getBaseUrl is read on each
 * call, the address follows any server override.
 */
package com.soltavia.oauth;

import com.soltavia.net.SoltaviaApi;

/**
 * 新浪微博授权配置。The provider's sign-in is not rebuilt: the dialog opens the stand-in authorisation
 * page on the app's own server, which sends the browser on to
 * http://api.portal.example/?code=<code>,
 * the callback OAuthDialog waits for.
 */
public class SinaOAuthConfig {

	public static final String PROVIDER = "sina";

	public static String getAuthUrl() {
		return SoltaviaApi.getBaseUrl() + SoltaviaApi.PATH_OAUTH_AUTHORIZE + "?provider=" + PROVIDER;
	}
}
