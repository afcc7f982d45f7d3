/*
 * Runs SoltaviaApi.updatePhoneCode on an AsyncTask worker thread; doInBackground passes straight
 * to syncData, which returns null.
 */
package com.soltavia.base;

import android.os.AsyncTask;

import com.soltavia.net.SoltaviaApi;

/**
 * 后台同步任务。
 */
public class BackgroundSyncTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		// 在后台线程上执行同步任务
		return syncData(params);
	}

	protected Void syncData(Void... params) {
		// 执行同步数据任务
		SoltaviaApi.updatePhoneCode();
		return null;
	}
}
