/*
 * Each login method only picks a sign-in type and opens a new OAuthDialog with it; the dialog does
 * the authorising and reports back through OnAuthListener. Only success is handled here:
 * onFinished runs once for each successful dialog, and no other outcome reaches the callback.
 */
package com.soltavia.base;

import android.app.Activity;
import android.content.Intent;

import com.soltavia.custom.OAuthDialog;

/**
 * 第三方登录。Opens OAuthDialog with the sign-in type of each provider (腾讯 21, 新浪 22,
 * Google 23, QQ 24, 百度 26). The dialog's login task sets the signed-in user before it reports
 * success, and then the callback runs.
 */
public class ThirdLoginDialog {

	/**
	 * 登录完成的回调, called after the user has been signed in.
	 */
	public interface LoginCallback {
		public void onFinished();
	}

	/**
	 * An app-to-app (SSO) sign-in that has to see the host activity's results.
	 */
	public interface SsoAuth {
		public void authorizeCallBack(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Set only while an SSO sign-in is under way. The web dialogs used here need no activity
	 * result, so it stays null.
	 */
	public SsoAuth weiboAuth = null;

	private Activity activity = null;
	private LoginCallback callback = null;

	public ThirdLoginDialog(Activity activity, LoginCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * QQ登录, through the web page.
	 */
	public void showQqFallback() {
		showAuthDialog(24);
	}

	public void loginWithSina() {
		showAuthDialog(22);
	}

	public void loginWithTencentWeibo() {
		showAuthDialog(21);
	}

	public void loginWithBaidu() {
		showAuthDialog(26);
	}

	public void loginWithGoogle() {
		showAuthDialog(23);
	}

	private void showAuthDialog(int authType) {
		// A new dialog is made for each call; the type comes back as the listener's argument but
		// goes unused, since the callback takes no provider.
		OAuthDialog dialog = new OAuthDialog(activity, authType, new OAuthDialog.OnAuthListener() {

			@Override
			public void onAuthSuccess(int type) {
				// A null callback is allowed: the sign-in still completes, only without notice.
				if (callback != null) {
					callback.onFinished();
				}
			}
		});
		dialog.show();
	}
}
