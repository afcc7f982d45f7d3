/*
 * Builds an ACTION_SEND intent with a subject, the text joined to the link, and a JPEG when one
 * can be written, then starts it through a system chooser. share only picks the chooser title and
 * hands everything to the static send, which ThirdPartyShareDialog calls as well.
 */
package com.soltavia.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.soltavia.base.AppConstants;
import com.soltavia.base.SoltaviaUtils;

import java.io.File;

/**
 * Shares text, link and picture through the apps on the phone: share builds an ACTION_SEND
 * chooser and starts it at once, so there is no dialog of its own to show.
 */
public class ImageShareDialog {

	private Activity activity;

	public ImageShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * isWeibo true shares to a public feed (朋友圈), false to one friend; only the chooser's
	 * title differs.
	 */
	public void share(Bitmap bitmap, String text, String title, String url, boolean isWeibo) {
		send(activity, bitmap, text, title, url, isWeibo ? "分享到朋友圈" : "分享给好友");
	}

	/**
	 * The picture goes along as a stream when it can be saved under the image folder; otherwise
	 * only the text and link are sent.
	 */
	static void send(Activity activity, Bitmap bitmap, String text, String title, String url,
			String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Java string joining turns a null text or url into the word null, with one space between
		// the two parts.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		// Every share uses this one path under the image folder.
		String imagePath = AppConstants.IMAGE_DIR_PATH + "share.jpg";
		if (SoltaviaUtils.saveBitmap(imagePath, bitmap)) {
			// The type changes only after saveBitmap returns true, so a failed save still sends as
			// text/plain.
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
