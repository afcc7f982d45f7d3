/*
 * Gives the authorisation page address for the google provider: the server base, the authorize
 * path and a provider query parameter naming it.
 */
package com.soltavia.oauth;

import com.soltavia.net.SoltaviaApi;

/**
 * Google授权配置。The provider's sign-in is not rebuilt: the dialog opens the stand-in authorisation
 * page on the app's own server, which sends the browser on to
 * https://www.vendor.example/oauth2callback?code=<code>,
 * the callback OAuthDialog waits for.
 */
public class GoogleOAuthConfig {

	public static final String PROVIDER = "google";

	public static String getAuthUrl() {
		return SoltaviaApi.getBaseUrl() + SoltaviaApi.PATH_OAUTH_AUTHORIZE + "?provider=" + PROVIDER;
	}
}
