/*
 * Keeps the shown month and year, the selected day and the set of task-due day keys in fields, and
 * every change to them goes through refresh, which rebuilds the 42-day list and has DateAdapter
 * redraw. setTasks, setSelectedDate and setDateListener may be called before onCreateView, because
 * refresh does nothing until the adapter exists and onCreateView calls it last. setActivity must
 * come before onCreateView, since the gesture detector and both adapters use that activity. A tap
 * reaches refresh through setSelectedDate, and a fling reaches it through turnMonth.
 */
package com.soltavia.activity.jobdetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.calendar.CalendarDateListener;
import com.soltavia.lite.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * The month grid beside CalendarTaskFragment. Arguments: "month" (1-12), "year" and
 * "enableSwipe". The grid shows six weeks from the Sunday on or before the 1st; a dot marks days
 * with open tasks due. A tapped day is selected and handed to the date listener with
 * onDateSelected(date, cell). With swipe enabled, a sideways fling on the grid turns the month.
 */
public class CalendarFragment extends Fragment {
	/**
	 * Shown in this order above the date grid, whose columns start on Sunday, so the first entry
	 * must be the Sunday label.
	 */
	private static final int[] WEEKDAY_NAMES = { R.string.calendar_0, R.string.calendar_1,
			R.string.calendar_2, R.string.calendar_3, R.string.calendar_4, R.string.calendar_5,
			R.string.calendar_6 };

	private Activity activity;
	private CalendarDateListener dateListener;
	private boolean swipeEnabled = false;
	/**
	 * Field initialisers run in order, so month and year below start from this day and the grid
	 * opens on the current month.
	 */
	private DateTime selectedDate = DateTime.today(TimeZone.getDefault());
	private int month = selectedDate.getMonth();
	private int year = selectedDate.getYear();

	/**
	 * "YYYY-MM-DD" of every day that has an open task due.
	 */
	private HashSet<String> taskDays = new HashSet<String>();
	/**
	 * Always 42 days once refresh has run: six rows of seven, and grid positions index straight
	 * into it.
	 */
	private ArrayList<DateTime> days = new ArrayList<DateTime>();
	private TextView titleText;
	private DateAdapter dateAdapter;
	private GestureDetector gestureDetector;

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setDateListener(CalendarDateListener dateListener) {
		this.dateListener = dateListener;
	}

	/**
	 * May come before the view exists; the grid shows the tasks once it is built.
	 */
	public void setTasks(ArrayList<JobDetailContent> tasks) {
		// Cleared first so a day that no longer has a task loses its dot; a null list just clears
		// all dots.
		taskDays.clear();
		if (tasks != null) {
			for (JobDetailContent task : tasks) {
				String endDate = task.getEnd_date();
				// Completed tasks and tasks with no end date get no dot; the first ten characters
				// of the end date are the YYYY-MM-DD key that DateAdapter builds with date.format.
				if (!endDate.equals("") && !task.getStatu().equals("3-complete")) {
					taskDays.add(endDate.substring(0, 10));
				}
			}
		}
		refresh();
	}

	/**
	 * Selects the day and shows its month.
	 */
	public void setSelectedDate(DateTime date) {
		// Drops any time part so the day compares as a day; month and year follow the date, so
		// tapping a grey day of a neighbouring month moves the grid to that month.
		selectedDate = DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay());
		month = date.getMonth();
		year = date.getYear();
		refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Each argument falls back to the value already held, so missing keys keep today's
			// month and year, and an earlier setSwipeEnabled stands unless the bundle has
			// enableSwipe.
			month = args.getInt("month", month);
			year = args.getInt("year", year);
			swipeEnabled = args.getBoolean("enableSwipe", swipeEnabled);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		titleText = (TextView) view.findViewById(R.id.calendar_month_year_textview);

		GridView weekdayGrid = (GridView) view.findViewById(R.id.weekday_gridview);
		weekdayGrid.setAdapter(new WeekdayAdapter());

		GridView dateGrid = (GridView) view.findViewById(R.id.calendar_gridview);
		dateAdapter = new DateAdapter();
		dateGrid.setAdapter(dateAdapter);
		dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				// position indexes days directly, because DateAdapter serves days in order; the
				// date is read before setSelectedDate refills days, and the grid already shows the
				// new selection when the listener runs.
				DateTime date = days.get(position);
				setSelectedDate(date);
				if (dateListener != null) {
					dateListener.onDateSelected(date, cell);
				}
			}
		});

		// Uses the activity from setActivity as its context.
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// Only a fling that is more sideways than upright turns the month; with swipe off
				// or a mostly vertical fling it returns false and the grid keeps the events for
				// scrolling and taps.
				if (swipeEnabled && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					// A fling to the left shows the next month.
					turnMonth(dx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
		dateGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					// The grid gets a cancel instead of the fling's up, so no day is tapped.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
					// Returning true keeps the grid from handling the event itself.
					return true;
				}
				return false;
			}
		});

		// Fills the grid for the month from the arguments or from earlier setters, now that the
		// adapter exists.
		refresh();
		return view;
	}

	private void turnMonth(int step) {
		// Wraps across years: month 12 plus 1 becomes month 1 of the next year, and month 1 minus
		// 1 becomes month 12 of the year before; turnMonth is only called with 1 or -1.
		month += step;
		if (month > 12) {
			month = 1;
			year++;
		} else if (month < 1) {
			month = 12;
			year--;
		}
		refresh();
	}

	/**
	 * Rebuilds the six weeks of the shown month, once the view exists.
	 */
	private void refresh() {
		// Before onCreateView there are no views to fill; the fields already hold the new state,
		// and the refresh in onCreateView shows it.
		if (dateAdapter == null) {
			return;
		}
		days.clear();
		// Example: if the 1st is a Wednesday, getWeekDay is 4 and the grid starts three days
		// earlier, on the Sunday; if the 1st is a Sunday, the grid starts on the 1st itself.
		DateTime first = DateTime.forDateOnly(year, month, 1);
		// getWeekDay is 1 for Sunday.
		DateTime day = first.minusDays(first.getWeekDay() - 1);
		// 42 cells always hold the whole month: at most six leading days plus 31 days is 37, and
		// the rest come from the next month.
		for (int i = 0; i < 42; i++) {
			days.add(day);
			day = day.plusDays(1);
		}
		// The title is the year, then 年, then the month without zero padding, then 月.
		titleText.setText(year + "年" + month + "月");
		dateAdapter.notifyDataSetChanged();
	}

	private class WeekdayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return WEEKDAY_NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			return WEEKDAY_NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = (TextView) activity.getLayoutInflater().inflate(R.layout.week_cell, parent, false);
			}
			cell.setText(WEEKDAY_NAMES[position]);
			return cell;
		}
	}

	private class DateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DateCellHolder holder;
			// The holder is kept in the view's tag, so a recycled cell skips the findViewById
			// lookups.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.date_cell, parent, false);
				holder = new DateCellHolder();
				holder.dayText = (TextView) convertView.findViewById(R.id.calendar_tv);
				holder.taskPoint = (ImageView) convertView.findViewById(R.id.calendar_iv);
				convertView.setTag(holder);
			} else {
				holder = (DateCellHolder) convertView.getTag();
			}

			DateTime date = days.get(position);
			holder.dayText.setText(String.valueOf(date.getDay()));
			// Days of the neighbouring months are grey, today is blue.
			if (date.getMonth() != month) {
				holder.dayText.setTextColor(0xFFCCCCCC);
			} else if (date.isSameDayAs(DateTime.today(TimeZone.getDefault()))) {
				holder.dayText.setTextColor(0xFF3FA9F5);
			} else {
				holder.dayText.setTextColor(0xFF333333);
			}
			// Background and dot are set on every call, because a recycled cell still carries the
			// state of the day it showed before.
			convertView.setBackgroundResource(date.isSameDayAs(selectedDate)
					? R.drawable.date_select_bg : R.drawable.cell_bg);
			// date.format gives the same key that setTasks stored, so grey days of neighbouring
			// months get their dots too.
			holder.taskPoint.setVisibility(taskDays.contains(date.format("YYYY-MM-DD"))
					? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	private class DateCellHolder {
		TextView dayText;
		ImageView taskPoint;
	}
}
