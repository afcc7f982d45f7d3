/*
 * Builds alert dialogs, progress dialogs and the content views for text-entry dialogs. Every
 * helper chooses between a Holo-light or plain builder, or between two layout sets, by calling
 * isHoneycombOrLater, which is the single version test in this file.
 */
package com.soltavia.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.soltavia.lite.R;

public class DialogFactory {

	/**
	 * Returns the builder unshown so callers can add buttons and content before calling show().
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, CharSequence title) {
		AlertDialog.Builder adb = newAlertBuilder(context);
		adb.setTitle(title);
		return adb;
	}
	
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * The layout is inflated with a null root, so it is attached to no parent until the caller
	 * sets it as dialog content; the two-entry and three-entry variants below follow the same
	 * pattern.
	 */
	public static View inflateTextEntry(Activity activity) {
		View textEntryView;
		if (isHoneycombOrLater()) {
			textEntryView = activity.getLayoutInflater().
				inflate(R.layout.dialog_text_entry, null);
		} else {
			textEntryView = activity.getLayoutInflater().
					inflate(R.layout.alert_dialog_text_entry, null);
		}
		
		return textEntryView;
	}
	
	public static View inflateTwoTextEntry(Activity activity) {
		View textEntryView;
		if (isHoneycombOrLater()) {
			textEntryView = activity.getLayoutInflater().
				inflate(R.layout.dialog_two_text_entry, null);
		} else {
			textEntryView = activity.getLayoutInflater().
					inflate(R.layout.alert_dialog_two_text_entry, null);
		}
		
		return textEntryView;
	}
	
	public static View inflateThreeTextEntry(Activity activity) {
		View textEntryView;
		if (isHoneycombOrLater()) {
			textEntryView = activity.getLayoutInflater().
				inflate(R.layout.dialog_three_text_entry, null);
		} else {
			textEntryView = activity.getLayoutInflater().
					inflate(R.layout.alert_dialog_three_text_entry, null);
		}
		
		return textEntryView;
	}
	
	/**
	 * TargetApi keeps lint from flagging the two-argument constructor, which exists only from
	 * Honeycomb on; the runtime check keeps older devices on the one-argument form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static AlertDialog.Builder newAlertBuilder(Context context) {
		return isHoneycombOrLater() ?
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				: new AlertDialog.Builder(context);
		
	}
	
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
