/*
 * Runs as an AsyncTask: onPreExecute shows a progress dialog on the UI thread that cannot be
 * cancelled, doInBackground does all the network and database work off that thread, and
 * onPostExecute closes the dialog, shows a toast and calls back. Projects and tasks each keep
 * their own last synced version in AppSettings, read at the start of their pass and written only
 * when that pass completes. A failing pull or push returns false at once and leaves that pass's
 * version unchanged, so the next sync asks for the same range again.
 */
package com.soltavia.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.soltavia.content.BaseContent;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.JobDetailDBContent;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.content.ProjectDetailDBContent;
import com.soltavia.content.SyncServerProjectContent;
import com.soltavia.content.SyncServerTaskContent;
import com.soltavia.content.UserProfile;
import com.soltavia.net.NetUtils;
import com.soltavia.net.SoltaviaApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 与服务器同步任务和项目。
 *
 * With merge set, the tasks and projects made without an account are first moved into the signed-in
 * user's tables. Then, for projects and then tasks: the server's items with a version above the
 * last synced one are fetched and merged into the local tables (DefaultDataSeeder.mergeJobs /
 * mergeProjects), the local changes they did not replace are sent up, and the highest version seen
 * becomes the new last synced version. A finished sync stores its time under
 * LAST_SYNC_SERVER_DATE_TAG ("yyyy-MM-dd HH:mm"). The callback runs on the UI thread at the end,
 * whether or not the sync worked.
 */
public class DataSyncTask extends AsyncTask<Void, Void, Boolean> {

	public interface SyncCallback {
		public void onSyncFinished();
	}

	private boolean merge = false;
	private Activity activity = null;
	private SyncCallback callback = null;
	/**
	 * Held from onPreExecute until onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog = null;

	public DataSyncTask(boolean merge, Activity activity, SyncCallback callback) {
		this.merge = merge;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = DialogFactory.createProgressDialog(activity, "同步中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// With no signed-in user nothing is synced; the failure toast still shows and the callback
		// still runs.
		UserProfile user = UserSessionStore.getCurrentUser();
		if (user == null) {
			return false;
		}

		if (merge) {
			// 合并无账号任务到当前用户, 然后清空无账号的数据
			DefaultDataSeeder.normalizeJobs();
			DefaultDataSeeder.normalizeProjects();
			DefaultDataSeeder.deleteDefaultUserJobs();
			DefaultDataSeeder.deleteDefaultUserProjects();
		}

		// Projects first, so the tasks that name them find them.
		boolean success = syncProjects(user) && syncJobs(user);
		// The && stops at the first failed pass, so a failed project pass skips tasks entirely;
		// the sync time is stored only when both passes worked.
		if (success) {
			AppSettings.setServicePref(AppSettings.lastSyncServerDateTag,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		return success;
	}

	private boolean syncJobs(UserProfile user) {
		// A missing or unparsable stored version counts as 0, which asks the server for every
		// task.
		long lastVersion = SoltaviaUtils.parseLongOrDefault(
				AppSettings.getServicePref(AppSettings.lastSyncServerVersionTag), 0);
		long maxVersion = lastVersion;

		// 下载服务器上的新数据
		SyncServerTaskContent serverTasks = SoltaviaApi.pullTasks(user.getId(), user.getToken(), lastVersion + "");
		// A failed pull ends the pass before anything local is merged.
		if (!SoltaviaUtils.checkResult(serverTasks, activity, false)) {
			return false;
		}
		ArrayList<JobDetailContent> remoteJobs = new ArrayList<JobDetailContent>();
		if (serverTasks.getData() != null) {
			// An item whose content does not parse is dropped, but its version still counts toward
			// maxVersion, so the next pull starts past it too.
			for (JobDetailDBContent.SyncServerJobData item : serverTasks.getData()) {
				JobDetailContent job = NetUtils.parseJson(item.getContent(), JobDetailContent.class);
				if (job != null) {
					remoteJobs.add(job);
				}
				maxVersion = Math.max(maxVersion, SoltaviaUtils.parseLongOrDefault(item.getVersion(), 0));
			}
		}

		// 合并, 剩下的本地修改上传
		ArrayList<JobDetailContent> localJobs = DefaultDataSeeder.mergeJobs(remoteJobs, lastVersion);
		// When mergeJobs returns an empty list, no push call is made at all.
		if (!localJobs.isEmpty()) {
			ArrayList<JobDetailDBContent.SyncServerJobData> upload = new ArrayList<JobDetailDBContent.SyncServerJobData>();
			for (JobDetailContent job : localJobs) {
				JobDetailDBContent.SyncServerJobData item = new JobDetailDBContent.SyncServerJobData();
				item.setContent(JSON.toJSONString(job));
				// Each pushed task carries its own modify_version, which also raises maxVersion,
				// so the local changes just sent are not pulled back.
				item.setVersion(job.getModify_version());
				upload.add(item);
				maxVersion = Math.max(maxVersion, SoltaviaUtils.parseLongOrDefault(job.getModify_version(), 0));
			}
			BaseContent result = SoltaviaApi.pushTasks(user.getId(), user.getToken(), JSON.toJSONString(upload));
			if (!SoltaviaUtils.checkResult(result, activity, false)) {
				return false;
			}
		}

		// Stored as a decimal string: a last version of 10, pulled items at 11 and 12 and a pushed
		// task at 13 store 13, which the next pull passes to the server.
		AppSettings.setServicePref(AppSettings.lastSyncServerVersionTag, maxVersion + "");
		return true;
	}

	private boolean syncProjects(UserProfile user) {
		// Projects keep their own version key, separate from tasks, so each pass tracks its own
		// server range.
		long lastVersion = SoltaviaUtils.parseLongOrDefault(
				AppSettings.getServicePref(AppSettings.lastSyncServerProjectVersionTag), 0);
		long maxVersion = lastVersion;

		SyncServerProjectContent serverProjects = SoltaviaApi.pullProjects(user.getId(), user.getToken(),
				lastVersion + "");
		if (!SoltaviaUtils.checkResult(serverProjects, activity, false)) {
			return false;
		}
		ArrayList<ProjectDetailContent> remoteProjects = new ArrayList<ProjectDetailContent>();
		if (serverProjects.getData() != null) {
			for (ProjectDetailDBContent.SyncServerProjectData item : serverProjects.getData()) {
				ProjectDetailContent project = NetUtils.parseJson(item.getContent(), ProjectDetailContent.class);
				if (project != null) {
					remoteProjects.add(project);
				}
				maxVersion = Math.max(maxVersion, SoltaviaUtils.parseLongOrDefault(item.getVersion(), 0));
			}
		}

		ArrayList<ProjectDetailContent> localProjects = DefaultDataSeeder.mergeProjects(remoteProjects, lastVersion);
		if (!localProjects.isEmpty()) {
			ArrayList<ProjectDetailDBContent.SyncServerProjectData> upload = new ArrayList<ProjectDetailDBContent.SyncServerProjectData>();
			for (ProjectDetailContent project : localProjects) {
				ProjectDetailDBContent.SyncServerProjectData item = new ProjectDetailDBContent.SyncServerProjectData();
				item.setContent(JSON.toJSONString(project));
				item.setVersion(project.getModify_version());
				// Unlike tasks, each pushed project also carries its id in cat_id.
				item.setCat_id(project.getId());
				upload.add(item);
				maxVersion = Math.max(maxVersion, SoltaviaUtils.parseLongOrDefault(project.getModify_version(), 0));
			}
			BaseContent result = SoltaviaApi.pushProjects(user.getId(), user.getToken(), JSON.toJSONString(upload));
			if (!SoltaviaUtils.checkResult(result, activity, false)) {
				return false;
			}
		}

		AppSettings.setServicePref(AppSettings.lastSyncServerProjectVersionTag, maxVersion + "");
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Dismissed before the toast and the callback, so the callback starts with no dialog over
		// the screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (success) {
			SoltaviaUtils.showToast("同步完成", 10);
		} else {
			SoltaviaUtils.showToast("同步失败，请稍后再试", 10);
		}
		// Runs on failure too, and receives no success flag.
		if (callback != null) {
			callback.onSyncFinished();
		}
		super.onPostExecute(success);
	}
}
