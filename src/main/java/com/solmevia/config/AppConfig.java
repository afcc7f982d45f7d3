/*
 * Holds two static run-state flags, plus small helpers: a toast passthrough and a lookup of the
 * installed versionCode.
 */
package com.solmevia.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soltavia.base.SoltaviaUtils;

/**
 * Process-wide run state: whether the app is running (AlarmInitActivity, ActivityFinisher) and
 * whether the splash has run (InitActivity).
 */
public class AppConfig {

	/**
	 * Plain static fields: nothing here synchronizes them, and they return to false only when the
	 * process starts again.
	 */
	public static boolean running = false;

	public static boolean initDone = false;

	public static void showToast(String message, int duration) {
		SoltaviaUtils.showToast(message, duration);
	}

	/** The installed versionCode, 0 when the package info can't be read (as AutoUpdater reads it). */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
