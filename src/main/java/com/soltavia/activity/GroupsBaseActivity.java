/*
 * Base for the app's screens. It restores the user session, tracks the most recent screen in the
 * static currentActivity, and enforces the app lock. When a lock password hash is set, pausing
 * posts a message after 500 ms that sets pendingLockCheck. If no resume cancels that message
 * first, the next resume opens the lock screen. Otherwise resume updates userProfile, calls
 * onProfileCheck with whether the profile object changed, and reports the resume to analytics.
 * Starting activities is handed to a parent activity when one hosts this screen. finish() hides
 * the keyboard and, for alarm launches, opens the home task screen.
 */
package com.soltavia.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.solmevia.utility.AnalyticsHelper;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.BitmapCache;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.UserProfile;
import com.soltavia.lite.R;

public abstract class GroupsBaseActivity extends FragmentActivity {

	protected int currentTab = 0;
	/**
	 * Finalized in onDestroy, so it lives exactly as long as this activity.
	 */
	public BitmapCache bitmapCache = new BitmapCache();
	public UserProfile userProfile = null;
	private String pendingKey = "";
	private boolean resumable = true;

	private static String lastThemeName;

	public static final String THEME_WHITE = "THEME_WHITE";
	public static final String THEME_BLACK = "THEME_BLACK";
	public static final String THEME_NET_WALLPAPER = "THEME_NET_WALLPAPER";
	public static final String THEME_PHONE_WALLPAPER = "THEME_PHONE_WALLPAPER";
	/**
	 * Static and shared by all screens; onCreate and onResume set it to the screen that ran them
	 * last.
	 */
	public static GroupsBaseActivity currentActivity = null;

	/**
	 * Created by the first screen's onCreate and then shared; onPause posts to it and onResume
	 * cancels it.
	 */
	private static Handler idleHandler = null;
	/**
	 * Starts true, so the first resume after the process starts checks the lock.
	 */
	public static boolean pendingLockCheck = true;
	protected boolean launchedFromAlarm = false;
	/**
	 * -1 means no position is pending; clearPendingPosition restores it.
	 */
	private int pendingPosition = -1;

	public int getPendingPosition() {
		return pendingPosition;
	}

	public void setPendingPosition(int pos) {
		pendingPosition = pos;
	}

	public void clearPendingPosition() {
		pendingPosition = -1;
	}

	public void setLaunchedFromAlarm(boolean fromAlarm) {
		launchedFromAlarm = fromAlarm;
	}

	public boolean isLaunchedFromAlarm() {
		return launchedFromAlarm;
	}

	public void refreshUserProfile() {
		UserProfile profile = UserSessionStore.getCurrentUser();
		// Compares references, not contents, so a new profile object with the same data still
		// counts as a change.
		if (profile != userProfile) {
			userProfile = profile;
			onProfileCheck(true);
		} else {
			onProfileCheck(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the lock hash and current user are read below, so both come from the
		// restored session.
		UserSessionStore.restoreSession(getApplicationContext());
		if (idleHandler == null) {
			// Fires shortly after an activity pauses, so the lock screen is checked on the next resume
			idleHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					pendingLockCheck = true;
				}
			};
		}
		if (!UserSessionStore.getLockPasswordHash().equals("")) {
			// A new non-lock screen created while the lock screen is current and still locked
			// reopens the lock screen and skips its own next resume.
			if (currentActivity instanceof LockAppActivity) {
				if (!(GroupsBaseActivity.this instanceof LockAppActivity) && !LockAppActivity.unlocked) {
					skipNextResume = true;
					ActivityNavigator.openLockApp(currentActivity);
				}
			}
		}
		// Assigned only after the check above, which needs the previous screen.
		currentActivity = this;
		boolean fromAlarm = getIntent().getBooleanExtra("INTENT_ALARM_LAUNCH_KEY", false);
		// Only a true extra sets the flag, so a later launch here never clears it.
		if (fromAlarm) {
			setLaunchedFromAlarm(fromAlarm);
		}
		userProfile = UserSessionStore.getCurrentUser();
	}

	public abstract void onProfileCheck(boolean isChanged);

	@Override
	protected void onResume() {
		super.onResume();
		// The skip is used once; that resume does no lock check, profile refresh or analytics
		// call.
		if (skipNextResume) {
			skipNextResume = false;
			return;
		}
		// Cancels the idle message posted by the last pause. For example, a pause then a resume
		// 200 ms later leaves pendingLockCheck unchanged, so switching screens does not trigger
		// the lock.
		idleHandler.removeMessages(0);
		currentActivity = GroupsBaseActivity.this;
		if (currentActivity instanceof LockAppActivity) {
			// The lock screen clears the flag so it does not open itself again.
			pendingLockCheck = false;
		} else {
			if (!UserSessionStore.getLockPasswordHash().equals("") && pendingLockCheck) {
				if (!(currentActivity instanceof LockAppActivity)) {
					pendingLockCheck = false;
					ActivityNavigator.openLockApp(currentActivity);
				}
			} else {
				pendingLockCheck = false;
				UserProfile latestProfile = UserSessionStore.getCurrentUser();
				if (latestProfile != userProfile) {
					userProfile = latestProfile;
					onProfileCheck(true);
				} else {
					onProfileCheck(false);
				}
				AnalyticsHelper.onResume(GroupsBaseActivity.this);
			}
		}
	}

	public abstract void onDataReceived(Object data);

	@Override
	protected void onPause() {
		AnalyticsHelper.onPause(GroupsBaseActivity.this);
		// Uses what 0, the value onResume cancels with removeMessages(0).
		idleHandler.sendEmptyMessageDelayed(0, 500);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmapCache.finalize();
	}

	private boolean skipNextResume = false;

	@Override
	protected void onNewIntent(Intent intent) {
		// userProfile is set to the current user here, so the resume that follows sees no change
		// and calls onProfileCheck(false).
		userProfile = UserSessionStore.getCurrentUser();
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		if (rootView != null) {
			if (rootView.getChildCount() != 0) {
				// Hides the soft keyboard, using the content view's first child, before the screen
				// closes.
				SoltaviaUtils.hideKeyboard(GroupsBaseActivity.this, rootView.getChildAt(0));
			}
		}

		// The check is on currentActivity, not this; the flag is reset so that a second finish
		// does not open the home screen twice.
		if (isLaunchedFromAlarm() && !(currentActivity instanceof HomeTaskActivity)) {
			ActivityNavigator.openHomeTask(GroupsBaseActivity.this);
			setLaunchedFromAlarm(false);
		}
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void onEvent(int event, Object data) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Drops the support library's saved fragment state, so fragments are not restored on
		// recreation and each screen builds its own again in onCreate.
		outState.remove("android:support:fragments");
	}

	@Override
	public void startActivity(Intent intent) {
		Activity parentActivity = getParent();
		// When hosted in a parent activity, the parent starts the intent and no slide animation is
		// applied here.
		if (parentActivity != null) {
			parentActivity.startActivity(intent);
		} else {
			super.startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	public Activity getRootActivity() {
		return getParent() != null ? getParent() : this;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Activity parentActivity = getParent();
		if (parentActivity != null) {
			parentActivity.startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result coming back clears any lock check set while the other screen was open, so
		// returning does not open the lock screen.
		pendingLockCheck = false;
		// Request 12 with RESULT_OK closes this screen as well.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}
}
