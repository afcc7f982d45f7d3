/*
 * Runs the home screen under the landscape resource qualifier and checks two things. The first is
 * that the month grid and the chosen day's task list show together, with a saved dated task marked
 * in its day cell and listed once that cell is tapped. The second is that opening the voice dialog
 * leaves the requested orientation at landscape. Each test builds the activity fresh and drains
 * the main looper so posted loading and layout work has run before views are read.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.JobDetailContent;

import hirondelle.date4j.DateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The landscape home: the month grid beside the chosen day's tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeLandscapeTest {

    @Test
    public void tappingADayInTheMonthGridListsThatDaysTasks() {
        // Starts from a cleared session, as the other home-screen tests do, before the one dated
        // task is saved.
        UserSessionStore.clearUser();
        // The grid search below has no bound, so this day must be among the cells the grid shows
        // for the current month.
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(2);
        JobDetailContent job = new JobDetailContent();
        job.setId("20002");
        job.setStatu("2-normal");
        job.setContent("交房租");
        // end_date is stored as text, a date followed by a time of day; date4j's YYYY-MM-DD
        // pattern supplies the date part.
        job.setEnd_date(day.format("YYYY-MM-DD") + " 10:00:00");
        JobManager.getInstance().saveJob(job, true);

        HomeTaskActivity home = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        // One second of looper time lets delayed main-thread work run before any view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.landscape_root).getVisibility());
        DateTime today = DateTime.today(TimeZone.getDefault());
        // date4j's getMonth is unpadded, so for month 3 the title must end in 3月, not 03月.
        assertEquals(today.getYear() + "年" + today.getMonth() + "月",
                ((TextView) home.findViewById(R.id.calendar_month_year_textview)).getText().toString());

        GridView grid = (GridView) home.findViewById(R.id.calendar_gridview);
        // The grid always holds 42 cells, whatever the month's length.
        assertEquals(42, grid.getAdapter().getCount());
        int position = 0;
        // Adapter items are DateTime values; isSameDayAs ignores the time of day, so this stops at
        // the task's day.
        while (!day.isSameDayAs((DateTime) grid.getAdapter().getItem(position))) {
            position++;
        }
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // The marker image is expected to be visible on the cell of a day that has a task.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.calendar_iv).getVisibility());
        // The position is passed as both position and id to the item-click listener.
        grid.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter dayTasks = ((ListView) home.findViewById(R.id.page_day_task_list)).getAdapter();
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < dayTasks.getCount(); i++) {
            // The day list may hold items other than tasks, so only JobDetailContent entries are
            // collected.
            if (dayTasks.getItem(i) instanceof JobDetailContent) {
                listed.add(((JobDetailContent) dayTasks.getItem(i)).getContent());
            }
        }
        assertEquals(List.of("交房租"), listed);
    }

    @Test
    public void voiceDialogKeepsTheScreenTheWayItIsHeld() {
        HomeTaskActivity home = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        // The activity runs under the land qualifier; clicking the mic must not move the requested
        // orientation away from landscape.
        home.findViewById(R.id.create_job_voice).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
    }
}
