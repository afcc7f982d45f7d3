/*
 * Drives the update check when the launching activity is created. onCreate builds an AutoUpdater
 * bound to this controller's handler and, on the first run in the process only, starts a
 * background thread that asks whether an update exists. The thread never touches the UI; it posts
 * message 1, and the main-thread handler then shows the update dialog. firstRun and needsSync are
 * static, so they persist across activity instances until resetFlags restores them.
 */
package com.soltavia.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solmevia.utility.AutoUpdater;

public class StartupController {
	private static boolean firstRun = true;
	private static boolean needsSync = true;
	private Activity activity = null;
	private AutoUpdater loader = null;
	private LoaderThread loaderThread = new LoaderThread();
	private LoadCallback callback = null;
	
	public interface LoadCallback {
		public void onReady();
	}
	
	public StartupController(Activity activity, LoadCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	public static void resetFlags() {
		firstRun = true;
		needsSync = true;
	}
	
	/**
	 * When the new-user guide is due, the seen version is recorded and a shortcut is created
	 * first; both branches then start the loader.
	 */
	public void onCreate(Bundle icicle) {
			if (AppSettings.shouldShowNewUserGuide(this.activity)) {
				AppSettings.markVersionSeen(activity);
				// create shortcut before start loader
				SoltaviaUtils.createShortcut(this.activity);
				startLoader();
			} else {
				startLoader();
			}
			try {
				afterLoad();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	private void startLoader() {
		this.loader = new AutoUpdater(this.activity, handler, true);

		// Because firstRun is static, controllers created later in the same process still build an
		// AutoUpdater but run no check until resetFlags is called.
		if (firstRun) {
			firstRun = false;
			loaderThread.start();
		}
	}
	
	public void onResume() {
	}
	
	public void onLoadFinished() {
		needsSync = false;
	}
	
	private void afterLoad() {
	}
	
	private class LoaderThread extends Thread {

		public void run() {
			if (loader.isUpdateAvailable()) {
				handler.sendEmptyMessage(1);
            }
		}
	}

	/**
	 * Handles the messages sent by the loader thread and the updater.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 prompts for the update, 2 passes arg1 and arg2 as progress, and 3
			// reports a failed download, which closes the progress dialog.
			switch (msg.what) {
			
	        case 1:
	        	loader.showUpdateDialog();
	            break;
	        case 2:
	        	loader.updateProgress(msg.arg1, msg.arg2);
	        	break;
	        case 3:
	            loader.dismissProgressDialog();
	            break;
			}
			super.handleMessage(msg);
		}

	};
}
