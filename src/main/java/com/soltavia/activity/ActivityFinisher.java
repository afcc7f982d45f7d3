/*
 * Clears the shared AppConfig running flag, then finishes the given activity.
 */
package com.soltavia.activity;

import android.app.Activity;

import com.solmevia.config.AppConfig;

public class ActivityFinisher {
	
	public static void finishActivity(Activity activity) {
		AppConfig.running = false;
		activity.finish();
	}
}
