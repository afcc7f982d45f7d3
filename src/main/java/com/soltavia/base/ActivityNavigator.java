/*
 * Static launch helpers for each screen. Each one builds an explicit Intent, attaches any extras
 * under fixed string keys and starts the target from the calling activity. The receiving
 * activities must read back the same key strings, so changing a key here means changing the reader
 * too. Only openSetJobEndAndRemind expects a reply, through startActivityForResult with request
 * code 11. A few helpers add task flags so that an existing instance is reused, or the activities
 * above it are cleared, instead of a new copy being stacked.
 */
package com.soltavia.base;

import android.app.Activity;
import android.content.Intent;

import com.soltavia.activity.CalendarActivity;
import com.soltavia.activity.CompleteTaskActivity;
import com.soltavia.activity.CreateTaskActvity;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.InitActivity;
import com.soltavia.activity.JobDetailActivity;
import com.soltavia.activity.LockAppActivity;
import com.soltavia.activity.LoginActivity;
import com.soltavia.activity.NotificationSoundSettingActivity;
import com.soltavia.activity.QuickRegisterActivity;
import com.soltavia.activity.RegisterWelcome;
import com.soltavia.activity.SearchTaskActivity;
import com.soltavia.activity.SetJobEndAndRemindActivity;
import com.soltavia.activity.SettingActivity;
import com.soltavia.activity.SettingLockAppActivity;
import com.soltavia.activity.SettingLockAppDetailActivity;
import com.soltavia.activity.TomatoTimerActivity;
import com.soltavia.content.JobDetailContent;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class ActivityNavigator {
	
	/**
	 * Passes the login name and nickname to the welcome screen under two separate keys; a null
	 * argument is stored as a null extra.
	 */
	public static void openRegisterWelcome(Activity activity, String loginName, String nickname) {
		Intent intent = new Intent();
		intent.setClass(activity, RegisterWelcome.class);
		intent.putExtra("REGISTER_LOGINNAME_NAME", loginName);
		intent.putExtra("REGISTER_PERSON_NICKNAME", nickname);
		activity.startActivity(intent);
	}
	
	public static void openLogin(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openQuickRegister(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, QuickRegisterActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openSearchTask(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SearchTaskActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * CLEAR_TOP finishes every activity above an existing InitActivity, and NEW_TASK lets it start
	 * as a task root. The boolean INTENT_QUIT_KEY extra, always true here, is what the init screen
	 * can read to recognise this kind of launch.
	 */
	public static void openInit(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, InitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("INTENT_QUIT_KEY", true);
		activity.startActivity(intent);
	}
	
	public static void openCreateTask(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CreateTaskActvity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * DateTime goes through the Serializable overload of putExtra, so the receiver has to read it
	 * with getSerializableExtra and cast it back to DateTime.
	 */
	public static void openCreateTaskWithEndDate(Activity activity, DateTime endDate) {
		Intent intent = new Intent();
		intent.setClass(activity, CreateTaskActvity.class);
		intent.putExtra("INTENT_JOB_END_DATE_KEY", endDate);
		activity.startActivity(intent);
	}
	
	public static void openCreateTaskWithProject(Activity activity, String project) {
		Intent intent = new Intent();
		intent.setClass(activity, CreateTaskActvity.class);
		intent.putExtra("INTENT_JOB_PROJECT_KEY", project);
		activity.startActivity(intent);
	}
	
	/**
	 * The caller's onActivityResult must match request code 11 to pick up the edited values. The
	 * reminders travel as a string-list extra beside the time and cycle strings.
	 */
	public static void openSetJobEndAndRemind(Activity activity, String time, ArrayList<String> reminders, String cycle) {
		Intent intent = new Intent();
		intent.setClass(activity, SetJobEndAndRemindActivity.class);
		intent.putExtra("INTENT_JOB_TIME_KEY", time);
		intent.putExtra("INTENT_JOB_CYCLE_KEY", cycle);
		intent.putStringArrayListExtra("INTENT_JOB_REMIND_KEY", reminders);
		
		activity.startActivityForResult(intent, 11);
	}
	
	/**
	 * With CLEAR_TOP plus SINGLE_TOP, an existing LockAppActivity in the task is kept and receives
	 * this intent through onNewIntent instead of being recreated, and everything above it is
	 * finished.
	 */
	public static void openLockApp(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LockAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		activity.startActivity(intent);	
	}
	
	/**
	 * Finishes whatever sits above an existing HomeTaskActivity and reuses that instance, so
	 * repeated calls do not pile up home screens.
	 */
	public static void openHomeTask(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, HomeTaskActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * beginSecond is a boxed Long, so putExtra picks the Serializable overload and a null value is
	 * stored as null. The same two task flags as openInit are added.
	 */
	public static void openTomatoTimer(Activity activity, String jobId, String jobContent, Long beginSecond) {
		Intent intent = new Intent();
		intent.setClass(activity, TomatoTimerActivity.class);
		intent.putExtra("INTENT_JOB_ID_KEY", jobId);
		intent.putExtra("INTENT_JOB_CONTENT_KEY", jobContent);
		intent.putExtra("INTENT_TOMATO_START_TIME_KEY", beginSecond);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		activity.startActivity(intent);
	}
	
	public static void openCompleteTask(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CompleteTaskActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openCalendar(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CalendarActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openSettings(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SettingActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * The whole job list travels as parcelables together with the tapped index, so the detail
	 * screen receives both the list and which entry was picked. The elements must therefore
	 * implement Parcelable.
	 */
	public static void openJobDetail(Activity activity, ArrayList<JobDetailContent> jobs, int position) {
		Intent intent = new Intent();
		intent.setClass(activity, JobDetailActivity.class);
		intent.putExtra("INTENT_JOB_INDEX_KEY", position);
		intent.putParcelableArrayListExtra("INTENT_JOB_LIST_KEY", jobs);
		activity.startActivity(intent);
	}
	
	public static void openNotificationSoundSettings(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, NotificationSoundSettingActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openSettingLockAppDetail(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SettingLockAppDetailActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openSettingLockApp(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SettingLockAppActivity.class);
		activity.startActivity(intent);
	}
}
