/*
 * Shows a month calendar fragment and a task list fragment side by side and keeps their selected
 * dates in step both ways. Picking a day in the month view moves the task list to that day, and a
 * date change in the task list moves the month selection. Tasks come from JobManager with cycle
 * generation and are reloaded each time the base class calls onProfileCheck. Both fragments are
 * filled from that one result.
 */
package com.soltavia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.jobdetail.CalendarFragment;
import com.soltavia.activity.jobdetail.CalendarTaskFragment;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.calendar.CalendarDateListener;
import com.soltavia.lite.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarActivity extends GroupsBaseActivity {

    private CalendarFragment monthFragment;
    private CalendarTaskFragment taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initTitleBar();
    }

    private void initTitleBar() {
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
        titleText.setText("日历");
        // Building the fragments from here means it runs inside onCreate, after setContentView, so
        // both container ids exist when the transaction is built.
        initCalendarViews();
    }

    private void initCalendarViews() {
        monthFragment = new CalendarFragment();
        monthFragment.setActivity(this);

        taskFragment = new CalendarTaskFragment();
        taskFragment.setListener(new CalendarTaskFragment.CalendarTaskListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
            }
            @Override
            public void onTasksChanged() {
            }
        });
        taskFragment.setActivity(this);

        Bundle args = new Bundle();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so +1 gives the 1 to 12 form; in March get() returns 2
        // and "month" is stored as 3.
        args.putInt("month", today.get(Calendar.MONTH) + 1);
        args.putInt("year", today.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        monthFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Both fragments go in one transaction. The listeners below are set on the fragment
        // objects, not on their views, so setting them just after commit() does not depend on the
        // views existing yet.
        ft.replace(R.id.home_task_calendar, monthFragment);
        ft.replace(R.id.home_calendar_task, taskFragment);
        ft.commit();

        // Month view to task list: a tapped date becomes the task list's selected date.
        monthFragment.setDateListener(new CalendarDateListener() {
            @Override
            public void onDateSelected(DateTime date, View cellView) {
                taskFragment.setSelectedDate(date);
            }
        });

        // Task list to month view: this listener only handles onDateChanged, and taps reported by
        // the task fragment are ignored.
        taskFragment.setDateListener(new CalendarDateListener() {
            @Override
            public void onDateChanged(DateTime date) {
                monthFragment.setSelectedDate(date);
            }

            @Override
            public void onDateSelected(DateTime date, View cellView) {
            }
        });
    }

    private void loadTasks() {
        // Both fragments receive the list from this single query, so the month marks and the task
        // rows are built from the same jobs.
        ArrayList<JobDetailContent> tasks = JobManager.getInstance().getJobsWithCycleGeneration();
        monthFragment.setTasks(tasks);
        taskFragment.setTasks(tasks);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProfileCheck(boolean isChanged) {
        // Reloads whether or not the profile changed. The base class calls this on a resume that
        // does not open the lock screen, and from refreshUserProfile.
        loadTasks();
    }

    @Override
    public void onDataReceived(Object data) {
    }
}
