/*
 * Shows the items for one selected day: pending tasks from a list the host supplies through
 * setTasks, plus jobs that JobManager returns for that day. tasksFor builds that list, and the
 * inner adapter copies it on every reloadItems and renders each row. setTasks and setSelectedDate
 * both trigger that reload. A header row opens task creation with an end date derived from the
 * selected day, and the header is collapsed for past days. The host must call setActivity before
 * the view is created, because the header and rows use that activity for strings and inflation.
 */
package com.soltavia.activity.jobdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.calendar.CalendarDateListener;
import com.soltavia.lite.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public class CalendarTaskFragment extends Fragment {
	public String TAG = "HomeCaldroidTaskFragment";

	private Activity activity;
	private CalendarDateListener dateListener;
	private RelativeLayout taskRoot;
	private TextView emptyHint;
	/**
	 * Date-only value of the day being shown; initViews resets it to today whenever the view is
	 * created.
	 */
	private DateTime selectedDate = null;
	private CalendarTaskAdapter adapter;
	private ListView listView;

	/**
	 * Fragment-owned copy of the supplied tasks, filtered per day by tasksFor.
	 */
	private ArrayList<JobDetailContent> tasks = new ArrayList<JobDetailContent>();

	public CalendarTaskListener listener = null;

	public void setListener(CalendarTaskListener listener) {
		this.listener = listener;
	}

	public CalendarDateListener getDateListener() {
		return dateListener;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setDateListener(CalendarDateListener dateListener) {
		this.dateListener = dateListener;
	}
	
	/**
	 * Returns an empty Bundle, so saveArguments stores an empty entry under the key and
	 * restoreArguments brings back an empty argument set.
	 */
	public Bundle newArguments() {
		Bundle bundle = new Bundle();
		return bundle;
	}
	
	public DateTime getSelectedDate() {
		return selectedDate;
	}

	public void saveArguments(Bundle outState, String bundleKey) {
		outState.putBundle(bundleKey, this.newArguments());
	}
	
	/**
	 * Copies the given entries instead of keeping the caller's list. Null clears the tasks, and
	 * rows refresh only once onCreateView has created the adapter.
	 */
	public void setTasks(ArrayList<JobDetailContent> tasks) {
		this.tasks.clear();
		if(tasks != null)
			this.tasks.addAll(tasks);
		if (adapter != null)
			adapter.reloadItems();
	}
	
	/**
	 * For today or a later day, keeps tasks that have an end date, are not complete and end on
	 * that day; for today it also keeps tasks whose end date is before today.
	 */
	public ArrayList<JobDetailContent> tasksFor(DateTime date) {
		ArrayList<JobDetailContent> taskList = new ArrayList<JobDetailContent>();
		DateTime today = DateTime.today(TimeZone.getDefault());
		if (date.gteq(today)) {
			for (int i = 0; i < tasks.size(); i++) {
				JobDetailContent task = tasks.get(i);
				if (!task.getEnd_date().equals("")) {
					if (!task.getStatu().equals("3-complete")) {
						DateTime endDate = new DateTime(task.getEnd_date());
						if (date.isSameDayAs(endDate)) {
							taskList.add(task);
						} else if (date.isSameDayAs(today) && endDate.lt(today)) {
							taskList.add(task);
						}
					}
				}
			}
		}

		// Only today's list, which can mix due and overdue tasks, is sorted, using the elements'
		// natural order.
		if (date.isSameDayAs(today)) 
			Collections.sort(taskList);

		// Today and past days then append JobManager's jobs, looked up by the selectedDate field
		// rather than the argument, unsorted after the tasks. So today shows both groups, a future
		// day only due tasks, and a past day only jobs.
		if (date.lteq(today) || date.isSameDayAs(today)) {
			ArrayList<JobDetailContent> jobsList = JobManager.getInstance()
					.getJobsByDate(this.selectedDate);
			taskList.addAll(jobsList);
		}
		return taskList;
	}

	public void restoreArguments(Bundle savedInstanceState, String bundleKey) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(bundleKey)) {
			this.setArguments(savedInstanceState.getBundle(bundleKey));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_task_view, container,
				false);
		initViews(view);
		
		if (adapter == null) {
			adapter = new CalendarTaskAdapter();
		}
		
		View header = inflater.inflate(R.layout.listarray_task_caldroid, null);
		taskRoot = (RelativeLayout) header
				.findViewById(R.id.home_task_my_task_root);
		TextView content = (TextView) header.findViewById(R.id.task_content);
		content.setText(activity.getString(R.string.add_project));
		content.setTextColor(0xFFAAAAAA);
		TextView time = (TextView) header.findViewById(R.id.task_time);
		time.setText(activity.getString(R.string.dots));
		time.setTextColor(0xFFAAAAAA);

		// For today, the new task ends one hour from now, and Spillover carries 23:30 to 00:30 the
		// next day. For a later day, it ends at 09:00 that day. A past day does nothing.
		taskRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTime now = DateTime.now(TimeZone.getDefault());
				if (selectedDate.isSameDayAs(now)) {
					DateTime datetime = now.plus(0, 0, 0, 1, 0, 0, 0,
							DateTime.DayOverflow.Spillover);
					ActivityNavigator.openCreateTaskWithEndDate(
							CalendarTaskFragment.this.activity, datetime);
				}
				else if (selectedDate.gteq(now)) {
					DateTime datetime = selectedDate.plus(0, 0, 0, 9, 0, 0, 0,
							DateTime.DayOverflow.Spillover);
					ActivityNavigator.openCreateTaskWithEndDate(
							CalendarTaskFragment.this.activity, datetime);
				}
			}
		});

		// The header takes list position 0, so adapter rows start at position 1.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Fills the rows for the selected day right away, because setTasks may have run before the
		// adapter existed.
		adapter.reloadItems();
		return view;
	}

	/**
	 * A past day collapses the header to zero height so no task can be created there; today and
	 * later days show it at its natural height. This reads taskRoot, so it works only after
	 * onCreateView.
	 */
	private void updateTaskRootHeight() {
		DateTime today = DateTime.today(TimeZone.getDefault());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) taskRoot.getLayoutParams();

		if (!selectedDate.gteq(today)
				&& !selectedDate.isSameDayAs(today)) {
			params.height = 0;
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		taskRoot.setLayoutParams(params);
	}

	private void initViews(View view) {
		selectedDate = DateTime.today(TimeZone.getDefault());
		listView = (ListView) view.findViewById(R.id.page_day_task_list);
		emptyHint = (TextView) view.findViewById(R.id.empty_hint);
		emptyHint.setVisibility(View.INVISIBLE);
	}

	public void onRefresh() {
	}

	public void setSelectedDate(DateTime date) {
		// Strips any time part so comparisons with DateTime.today match by day.
		selectedDate = DateTime.forDateOnly(date.getYear(), date.getMonth(),
				date.getDay());
		if (adapter != null)
			adapter.reloadItems();
		// Requires the view to exist, because updateTaskRootHeight reads the header's layout
		// params.
		updateTaskRootHeight();
	}

	public class CalendarTaskAdapter extends BaseAdapter implements
			OnItemClickListener {
		private ArrayList<JobDetailContent> items = new ArrayList<JobDetailContent>();

		public void reloadItems() {
			items.clear();
			// Rebuilds from tasksFor on every call, so rows reflect both the current task list and
			// the selected day.
			items.addAll(tasksFor(selectedDate));
			// Refers to the fragment's adapter field, which is this same instance once
			// onCreateView has assigned it.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskViewHolder holder;
			if (convertView == null) {
				holder = new TaskViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.listarray_task_caldroid, null);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.home_task_my_task_root);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.task_content);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.task_time);
				convertView.setTag(holder);
			} else {
				holder = (TaskViewHolder) convertView.getTag();
			}

			final JobDetailContent job = (JobDetailContent) getItem(position);
			holder.titleText.setText(SoltaviaUtils.getJobContentSummary(job));
			final int flags = holder.titleText.getPaintFlags();

			// Rows are recycled, so the strike-through flag is explicitly cleared or set from the
			// status instead of relying on a fresh paint.
			if (job.getStatu().equals("2-normal")) {
				holder.titleText.getPaint().setFlags(
						flags & (~Paint.STRIKE_THRU_TEXT_FLAG));
				// An expired pending job shows the expiry label in a warm color instead of its end
				// time.
				if(job.isJobExpire()) {
					holder.timeText
							.setText(getResources().getString(R.string.job_expire));
					holder.timeText.setTextColor(0xFFFE7C67);
				}else {
					holder.timeText.setTextColor(0xFFAAAAAA);
					holder.timeText
							.setText(SoltaviaUtils.formatTimeOnly(job
									.getEnd_date()));
				}
			} else if (job.getStatu().equals("3-complete")) {
				holder.titleText.getPaint().setFlags(
						flags | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.timeText
						.setText(SoltaviaUtils.formatTimeOnly(job
								.getComplete_date()));
				holder.timeText.setTextColor(0xFFAAAAAA);
			}

			// Row clicks are handled by this listener on each row's root, which leaves onItemClick
			// empty.
			holder.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openJob(job.getId());
				}
			});

			return convertView;
		}

		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}

		public class TaskViewHolder {
			RelativeLayout root;
			TextView titleText;
			TextView timeText;
		}

		/**
		 * Sends the whole current item list, with the position of the matching id, to the detail
		 * screen. If ids repeat, the last match wins; an id not in the list opens nothing.
		 */
		public void openJob(String jobId) {
			ArrayList<String> jobIds = new ArrayList<String>();
			int index = -1;
			for (int i = 0; i < items.size(); i++) {
				JobDetailContent job = items.get(i);
				jobIds.add(job.getId());
				if (job.getId().equals(jobId)) {
					index = i;
				}
			}
			if (index != -1) {
				ActivityNavigator.openJobDetail(activity, items, index);
			}
		}
	}

	public interface CalendarTaskListener {
		public void onVisibilityChanged(boolean visibility);
		public void onTasksChanged();
	}
}
