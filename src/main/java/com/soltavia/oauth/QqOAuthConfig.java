/*
 * Supplies the authorize page address with provider=qq, built from the current base address so
 * that a server override applies here too.
 */
package com.soltavia.oauth;

import com.soltavia.net.SoltaviaApi;

/**
 * QQ授权配置。The provider's sign-in is not rebuilt: the dialog opens the stand-in authorisation
 * page on the app's own server, which sends the browser on to
 * http://api.portal.example/?#access_token=<token>&expires_in=<seconds>,
 * the callback OAuthDialog waits for.
 */
public class QqOAuthConfig {

	public static final String PROVIDER = "qq";

	public static String getAuthUrl() {
		return SoltaviaApi.getBaseUrl() + SoltaviaApi.PATH_OAUTH_AUTHORIZE + "?provider=" + PROVIDER;
	}
}
