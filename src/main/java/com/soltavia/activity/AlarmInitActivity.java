/*
 * Starts the app from an alarm notification: it reads the notification content from the launching
 * intent and works out whether the app is still running. A set QUIT flag in the "timestamp"
 * preferences counts as not running, and the flag is cleared again. If the app counts as running,
 * this screen finishes at once. Otherwise it runs the fade animation and advanceInit, and its
 * handler waits for message 3 before marking the app running, finishing and starting AlarmService.
 */
package com.soltavia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmevia.config.AppConfig;
import com.solmevia.service.AlarmService;
import com.soltavia.content.MessageBoxItemContent;

public class AlarmInitActivity extends InitBaseActivity {

	private MessageBoxItemContent notifyContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when the intent has no such extra; it is passed on to handleNotifyContent as it is.
		notifyContent = getIntent().getParcelableExtra("INTENT_NOTIFY_CONTENT_KEY");
		ready = true;
		SharedPreferences datas = getSharedPreferences("timestamp", Context.MODE_PRIVATE);
		// The QUIT flag is only set on a normal exit; without it the process was killed
		if (AppConfig.running == false) {
			if (datas.getBoolean("QUIT", false)) {
				Log.i("AlarmService", "正常从程序退出");
				AppConfig.running = false;
				SharedPreferences.Editor editor = datas.edit();
				// Clearing QUIT means a later launch counts as a normal exit only if QUIT is set
				// again first.
				editor.putBoolean("QUIT", false);
				editor.commit();
			} else {
				Log.i("AlarmService", "被kill掉了");
				AppConfig.running = true;
			}
		}

		if (AppConfig.running) {
			handleNotifyContent(notifyContent, true);
			Log.i("AlarmService", "appIsRunning!!!");
			finish();
		} else {
			Log.i("AlarmService", "appNOTRunning!!!");
			startFadeAnimation();
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 3 is acted on; content is delivered with isAppRunning false,
				// because this is the path where the app was not running.
				if (msg.what == 3) {
					handleNotifyContent(notifyContent, false);
					AppConfig.running = true;
					finish();
					startAlarmService();
				}
				super.handleMessage(msg);
			}
		};
		// Called after handler is assigned, and only when the app is not running.
		if (!AppConfig.running) advanceInit();
	}

	public void handleNotifyContent(MessageBoxItemContent content, boolean isAppRunning) {
	}

	@Override
	public void startActivity(Intent intent) {
		// Every intent started while the app is not running carries INTENT_ALARM_LAUNCH_KEY;
		// GroupsBaseActivity.onCreate reads it into launchedFromAlarm, so finish() can route back
		// to HomeTaskActivity.
		if (!AppConfig.running) {
			intent.putExtra("INTENT_ALARM_LAUNCH_KEY", true);
		}
		super.startActivity(intent);
	}

	public void startAlarmService() {
		Log.i("AlarmInitActivity", "Init启动服务");
		Intent intent = new Intent(AlarmInitActivity.this, AlarmService.class);
		startService(intent);
	}

}
