/*
 * Shares through ImageShareDialog's package-level send with a fixed chooser title, using the
 * Activity given at construction to start the chooser.
 */
package com.soltavia.share;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Shares to other people through the apps on the phone, the same ACTION_SEND chooser as
 * ImageShareDialog; share starts it at once.
 */
public class ThirdPartyShareDialog {

	private Activity activity;

	public ThirdPartyShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void share(Bitmap bitmap, String text, String title, String url) {
		ImageShareDialog.send(activity, bitmap, text, title, url, "分享给其他人");
	}
}
