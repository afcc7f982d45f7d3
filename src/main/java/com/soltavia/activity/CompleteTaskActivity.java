/*
 * Lists completed tasks in sections, one section per day. Each profile check reloads the completed
 * jobs from JobManager and walks them in list order. A new section starts whenever a job's day
 * offset differs from the previous job's. The inner TaskAdapter draws section headers and
 * struck-through task rows. Tapping a row opens the job detail screen with every listed job and
 * the tapped job's position.
 */
package com.soltavia.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.UITableView;
import com.soltavia.hometask.BaseTaskAdapter;
import com.soltavia.lite.R;

import java.util.ArrayList;

public class CompleteTaskActivity extends GroupsBaseActivity {

	private TaskAdapter taskAdapter = null;
	private UITableView taskListView;
	private LinearLayout backButton;
	private TextView titleText;
	/**
	 * Cleared and refilled on every reload; it is the only input to groupTasksByDate.
	 */
	private ArrayList<JobDetailContent> completedTasks = new ArrayList<JobDetailContent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_task);
		initViews();
	}

	public void reloadTasks() {
		completedTasks.clear();
		ArrayList<JobDetailContent> jobs = JobManager.getInstance().getCompleteJobs(null);
		completedTasks.addAll(jobs);
		groupTasksByDate();
	}

	private void initViews() {
		taskListView = (UITableView) findViewById(R.id.task_list);
		taskAdapter = new TaskAdapter();
		taskListView.setAdapter(taskAdapter);
		taskListView.setItemClass(BaseTaskAdapter.SectionInfo.class);

		backButton = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
		titleText.setText("已完成任务");
	}

	@Override
	public void onProfileCheck(boolean isChanged) {
		reloadTasks();
	}

	@Override
	public void onDataReceived(Object data) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void groupTasksByDate() {
		taskAdapter.clearGroups();
		// MIN_VALUE cannot match a real offset, so the first matching job always opens a section;
		// items is still null until then, and the else branch can only run after that first
		// section has set it.
		int lastDate = Integer.MIN_VALUE;
		ArrayList<Object> items = null;

		for (JobDetailContent job : completedTasks) {
			// Only status "3-complete" is listed; other jobs are skipped without closing the
			// current section.
			if (job.getStatu().equals("3-complete")) {
				int daysUntil = SoltaviaUtils.daysUntil(job.getComplete_date());
				// Grouping compares only with the previous job, so offsets -2, -2, -1, -2 give
				// three sections: -2 with two jobs, -1, then a second -2 section.
				if (daysUntil != lastDate) {
					items = new ArrayList<Object>();
					items.add(job);
					taskAdapter.addSection(formatSectionTitle(daysUntil), items, null);
					lastDate = daysUntil;
				} else {
					// Later jobs of the same day go into the same items list object that
					// addSection already received.
					items.add(job);
				}
			}
		}
		// After regrouping, the list is refreshed, scrolled to the top and its cache cleared, so
		// no rows from the old grouping stay on screen.
		taskAdapter.notifyDataSetChanged();
		taskListView.setSelection(0);
		taskListView.clearCache();
	}

	/**
	 * Every entry from getFlatItems() is cast to JobDetailContent, so that list must hold only jobs.
	 * If two jobs share an id, the last match wins. If no job matches, nothing opens.
	 */
	public void openTaskDetail(String taskId) {
		ArrayList<JobDetailContent> allTasks = new ArrayList<JobDetailContent>();
		ArrayList<Object> allItems = taskAdapter.getFlatItems();
		int pos = -1;
		for (int i = 0; i < allItems.size(); i++) {
			// allTasks keeps the flat order, so pos indexes the same job in the list handed to
			// openJobDetail.
			JobDetailContent job = (JobDetailContent) allItems.get(i);
			allTasks.add(job);
			if (job.getId().equals(taskId)) {
				pos = i;
			}
		}
		if (pos != -1) {
			ActivityNavigator.openJobDetail(this, allTasks, pos);
		}
	}

	/**
	 * Offset 0 gives "今天 " plus the date, 1 gives "明天 " plus the date, and any other value, such
	 * as -3, gives the date with weekday alone.
	 */
	public String formatSectionTitle(int daysUntil) {
		String title;
		if (daysUntil == 0) {
			title = "今天 " + SoltaviaUtils.formatDayWithWeekday(0);
		} else if (daysUntil == 1) {
			title = "明天 " + SoltaviaUtils.formatDayWithWeekday(1);
		} else {
			title = SoltaviaUtils.formatDayWithWeekday(daysUntil);
		}
		return title;
	}

	// ======================== Adapter ========================

	public class TaskAdapter extends BaseTaskAdapter {

		private static final int TYPE_SECTION = 0;
		private static final int TYPE_TASK = 1;

		@Override
		public int getViewType(Object item) {
			// Anything that is not a SectionInfo is drawn as a task row, which is why createView
			// casts to JobDetailContent.
			return item instanceof SectionInfo ? TYPE_SECTION : TYPE_TASK;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View createSectionView(int position, View convertView) {
			// A header view is inflated fresh on every call; convertView is not reused for
			// sections.
			View headerView = getLayoutInflater().inflate(R.layout.listarray_home_task_section_header, null);
			SectionInfo section = (SectionInfo) getItem(position);
			((TextView) headerView.findViewById(R.id.task_section_text)).setText(section.getTitle());
			return headerView;
		}

		@Override
		public View createView(int position, View convertView) {
			TaskItemHolder holder;
			// A new row caches its child views in a holder stored as the view's tag; recycled rows
			// take the holder back from the tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listarray_complete_task, null);
				holder = new TaskItemHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.task_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.task_content);
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.task_root);
				convertView.setTag(holder);
			} else {
				holder = (TaskItemHolder) convertView.getTag();
			}

			final JobDetailContent job = (JobDetailContent) getItem(position);
			if (job != null) {
				CharSequence spannable = SoltaviaUtils.buildSpannableTitle(job);
				holder.contentText.setText(spannable);
				int flags = holder.contentText.getPaintFlags();
				// OR keeps the existing paint flags and adds strike-through; every row here is a
				// completed job, so the flag is never cleared.
				holder.contentText.getPaint().setFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);

				// Only the time of day is shown, because the section header already carries the
				// date.
				holder.timeText.setText(SoltaviaUtils.formatTimeOnly(job.getComplete_date()));

				// The listener is set again on each bind, so a recycled row opens the job it shows
				// now, captured through the final local.
				holder.rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openTaskDetail(job.getId());
					}
				});
			}
			return convertView;
		}

		public class TaskItemHolder {
			TextView timeText;
			TextView contentText;
			LinearLayout rootLayout;
		}
	}
}
