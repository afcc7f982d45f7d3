/*
 * Draws the same today-task view for every placed widget of one subclass. The system update and
 * the ACTION_REFRESH broadcast both reach onUpdate, which calls buildViews. buildViews reads jobs
 * from JobManager, keeps today's through getTodayTasks, caps the rows at the subclass's getMaxRows
 * and points both buttons at the home screen. Subclasses give only the layout and the row cap.
 * Nothing in the views depends on the widget id, so one RemoteViews serves every id.
 */
package com.soltavia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.IKanApplication;
import com.soltavia.base.AppConstants;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.lite.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home-screen widget listing today's tasks, with a camera and a voice button that open the home
 * screen to add a task. One subclass per widget size (xml widget_*_provider) gives the layout
 * and how many rows fit. Every layout holds the same ids: list (a LinearLayout the rows are
 * added to, each a widget_list_item with task_content and task_time), empty (shown when there
 * is no task today), imageView1 (camera) and imageView2 (voice).
 */
public abstract class WidgetBaseProvider extends AppWidgetProvider {

	/** Sent only to this app's own receivers, see broadcastRefresh. */
	public static final String ACTION_REFRESH = "com.soltavia.lite.action.WIDGET_REFRESH";

	private static final int CAMERA_BUTTON = R.id.imageView1;
	private static final int VOICE_BUTTON = R.id.imageView2;

	protected abstract int getLayoutId();

	protected abstract int getMaxRows();

	/**
	 * Asks every placed widget to reload its tasks. Called after each job insert or update; does
	 * nothing before the application has started.
	 */
	public static void broadcastRefresh() {
		Context context = IKanApplication.appContext;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(ACTION_REFRESH);
		// setPackage keeps the broadcast inside this app, and each size's provider reacts to it in
		// its own onReceive.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_REFRESH.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// getClass() is the concrete subclass, so each size looks up and refreshes only its
			// own placed widgets; when none of that size is placed, the work is skipped.
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
			if (ids != null && ids.length > 0) {
				onUpdate(context, manager, ids);
			}
		} else {
			// Every other action, including the system's update, goes to AppWidgetProvider, which
			// passes updates on to onUpdate.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
	}

	private RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
		ArrayList<JobDetailContent> tasks = getTodayTasks();

		// RemoteViews actions are applied to the view the host already has, so without clearing
		// first, rows from an earlier update would stay and new ones would be appended after them.
		views.removeAllViews(R.id.list);
		// Stops at whichever comes first, the task count or the cap. For example, 8 tasks on a
		// 3-row widget show the first 3 in sorted order.
		for (int i = 0; i < tasks.size() && i < getMaxRows(); i++) {
			JobDetailContent task = tasks.get(i);
			RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
			row.setTextViewText(R.id.task_content, SoltaviaUtils.getJobContentSummary(task));
			row.setTextViewText(R.id.task_time, formatTime(task));
			views.addView(R.id.list, row);
		}
		// The empty label checks the whole list, not the capped count, so it is hidden whenever at
		// least one task exists.
		views.setViewVisibility(R.id.empty, tasks.isEmpty() ? View.VISIBLE : View.GONE);

		views.setOnClickPendingIntent(CAMERA_BUTTON,
				openHome(context, 1, AppConstants.WIDGET_CAMERA_KEY));
		views.setOnClickPendingIntent(VOICE_BUTTON,
				openHome(context, 2, AppConstants.WIDGET_VOICE_KEY));
		return views;
	}

	/**
	 * The home list's today section (HomeTaskListAdapter.regroupTasks): normal tasks that are
	 * overdue, due today, or have a reminder today, in their natural order.
	 */
	private ArrayList<JobDetailContent> getTodayTasks() {
		ArrayList<JobDetailContent> today = new ArrayList<JobDetailContent>();
		for (JobDetailContent task : JobManager.getInstance().getJobsWithCycleGeneration()) {
			// Any status other than 2-normal is skipped before any date is looked at.
			if (!task.getStatu().equals("2-normal")) {
				continue;
			}
			String endDate = task.getEnd_date();
			// Overdue tasks go in whatever their end date holds.
			if (task.isJobExpire()) {
				today.add(task);
			} else if (endDate != null && !endDate.equals("")
					&& (SoltaviaUtils.daysUntil(endDate) == 0 || !task.getTodayVaildRemindTime().equals(""))) {
				// A task that is not overdue needs a non-empty end date, and either a deadline
				// today (daysUntil 0) or a non-empty reminder time for today. So a task with no
				// deadline never shows, even if it has a reminder.
				today.add(task);
			}
		}
		// Uses JobDetailContent's own ordering, so the row cap in buildViews keeps the first tasks
		// in that order.
		Collections.sort(today);
		return today;
	}

	/** As the home list: "过期", the time for today, or month and day for a later deadline. */
	private String formatTime(JobDetailContent task) {
		if (task.isJobExpire()) {
			return "过期";
		} else if (SoltaviaUtils.daysUntil(task.getEnd_date()) == 0) {
			return SoltaviaUtils.formatTimeOnly(task.getEnd_date());
		} else {
			return SoltaviaUtils.formatMonthDay(task.getEnd_date());
		}
	}

	/**
	 * CLEAR_TOP without SINGLE_TOP makes the home screen start afresh, so its onCreate reads the
	 * extra. Each button has its own request code, or the two PendingIntents would be one.
	 */
	private PendingIntent openHome(Context context, int requestCode, String extraKey) {
		Intent intent = new Intent(context, HomeTaskActivity.class);
		intent.putExtra(extraKey, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so each refresh re-applies the button's key.
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
