/*
 * Fills the JobManager singleton with tasks through task(), then opens the completed list, the
 * search screen, the calendar screen and the home menu, reading list rows back with rows(). Tasks
 * are always saved before the activity is built, so each screen finds them when it sets up. rows()
 * renders every adapter position and takes a section header's text or a task's content, so headers
 * and tasks come back as one flat list of strings. Taps on rows and headers are checked through
 * the intents the shadow application records.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.CalendarActivity;
import com.soltavia.activity.CompleteTaskActivity;
import com.soltavia.activity.CreateTaskActvity;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.JobDetailActivity;
import com.soltavia.activity.SearchTaskActivity;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The completed list, search and the calendar screen. */
@RunWith(RobolectricTestRunner.class)
public class CompletedSearchCalendarTest {
    /**
     * The singleton is shared by every test and every screen, so tasks saved here are what the
     * activities list.
     */
    private final JobManager jobs = JobManager.getInstance();
    /**
     * All due and completion dates are derived from today in the default time zone, so the tests
     * hold on any run date.
     */
    private final DateTime today = DateTime.today(TimeZone.getDefault());

    @Before
    public void defaultUser() {
        // Sets the user id to the empty string before each test, so every test starts from the
        // same user id whatever an earlier test set.
        jobs.setUserId("");
    }

    /** A task the user saved; completedDaysAgo >= 0 completes it that many days ago. */
    private JobDetailContent task(String id, String content, String endDate, int completedDaysAgo) {
        // The task is saved first; only when completedDaysAgo >= 0 is it completed, and then its
        // completion date is overwritten and stored again with updateJob.
        JobDetailContent job = new JobDetailContent();
        job.setId(id);
        job.setStatu("2-normal");
        job.setContent(content);
        job.setEnd_date(endDate);
        jobs.saveJob(job, false);
        if (completedDaysAgo >= 0) {
            jobs.completeJob(job);
            // Replaces the date completeJob set, so completedDaysAgo 1 gives yesterday's date
            // followed by 08:30:00; -1 never reaches this line and leaves the task open.
            job.setComplete_date(today.minusDays(completedDaysAgo).format("YYYY-MM-DD") + " 08:30:00");
            jobs.updateJob(job);
        }
        return job;
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.task_section_text);
            // Section headers carry task_section_text and task rows carry task_content; a row with
            // neither would throw here.
            if (text == null) {
                text = (TextView) row.findViewById(R.id.task_content);
            }
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void completedTasksAreGroupedByDayNewestFirst() {
        // Three tasks completed across two days plus one still open, which must not appear in the
        // list.
        task("20001", "写周报", "", 1);
        task("20002", "交电费", "", 0);
        task("20003", "取快递", "", 0);
        task("20004", "还没做", "", -1);

        CompleteTaskActivity activity = Robolectric.buildActivity(CompleteTaskActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        ArrayList<String> rows = rows(list);
        // Five rows: today's header, today's two tasks, yesterday's header and yesterday's task;
        // the order of the two tasks under today is not checked.
        assertEquals(5, rows.size());
        // Today's header adds a prefix before the formatted day, while yesterday's header at row 3
        // is the bare formatted day.
        assertEquals("今天 " + SoltaviaUtils.formatDayWithWeekday(0), rows.get(0));
        assertEquals(SoltaviaUtils.formatDayWithWeekday(-1), rows.get(3));
        assertEquals("写周报", rows.get(4));

        // Tapping a row opens its detail page on that task.
        View row = list.getAdapter().getView(4, null, list);
        row.findViewById(R.id.task_root).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail page gets the whole list plus an index into it; a missing index gives -1 and
        // the lookup throws.
        ArrayList<JobDetailContent> opened = next.getParcelableArrayListExtra("INTENT_JOB_LIST_KEY");
        assertEquals("写周报", opened.get(next.getIntExtra("INTENT_JOB_INDEX_KEY", -1)).getContent());
    }

    @Test
    public void searchFindsTodoAndCompletedTasksWithTheWord() {
        // An open task due tomorrow and a completed one both contain the search word; the third
        // completed task does not.
        task("20011", "买牛奶", today.plusDays(1).format("YYYY-MM-DD") + " 10:00:00", -1);
        task("20012", "牛奶钱已付", "", 0);
        task("20013", "写周报", "", 0);
        // The replaced executor runs each AsyncTask's background work at once on the calling
        // thread; its results still reach the list through the main looper, hence each idle below.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        SearchTaskActivity activity = Robolectric.buildActivity(SearchTaskActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.title_bar_search_edit);
        View go = activity.findViewById(R.id.groups_titlebar_right_btn);
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        View empty = activity.findViewById(R.id.empty_hint);

        // An empty query only raises the prompt toast and starts no search.
        go.performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        edit.setText("牛奶");
        go.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The open task is listed before the completed one, and the empty hint stays hidden while
        // there are results.
        assertEquals(Arrays.asList("买牛奶", "牛奶钱已付"), rows(list));
        assertEquals(View.INVISIBLE, empty.getVisibility());
        list.getAdapter().getView(1, null, list).findViewById(R.id.task_root).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The index passed on is the row's position in the search results, 1 for the completed
        // match.
        assertEquals(1, next.getIntExtra("INTENT_JOB_INDEX_KEY", -1));

        edit.setText("火车票");
        // The keyboard's search action starts a search the same way the button does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // No matches leave the adapter empty and make the empty hint visible.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A second search started before the first one's matches are shown lists only its own.
        edit.setText("牛奶");
        go.performClick();
        edit.setText("周报");
        go.performClick();
        // Both searches have already run when the looper idles, so both results are queued; the
        // list must end with only the second query's match.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("写周报"), rows(list));
    }

    private static ArrayList<String> dayRows(ListView list) {
        ArrayList<String> rows = rows(list);
        // Position 0 is the header row, so only task rows are compared.
        rows.remove(0); // the "add a task" header
        return rows;
    }

    @Test
    public void calendarDayListsItsTasksAndItsHeaderAddsOne() {
        String day = today.format("YYYY-MM-DD");
        task("20021", "昨天的账单", today.minusDays(1).format("YYYY-MM-DD") + " 10:00:00", -1);
        task("20022", "今天交报告", day + " 23:59:00", -1);
        task("20023", "明天开会", today.plusDays(1).format("YYYY-MM-DD") + " 15:00:00", -1);
        task("20024", "后天旅行", today.plusDays(2).format("YYYY-MM-DD") + " 08:00:00", -1);
        task("20025", "今天买菜", day + " 07:00:00", 0);
        task("20026", "昨天完成的", "", 1);

        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        CalendarActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.page_day_task_list);
        // Today's list holds yesterday's still-open task, today's due task and the task completed
        // today; tomorrow's, the day after's and the one completed yesterday with no due date are
        // left out.
        assertEquals(Arrays.asList("昨天的账单", "今天交报告", "今天买菜"), dayRows(list));

        GridView grid = (GridView) activity.findViewById(R.id.calendar_gridview);
        DateTime tomorrow = today.plusDays(1);
        // Searches the grid's DateTime items for tomorrow and clicks that cell.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tomorrow.isSameDayAs((DateTime) grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Tomorrow's page lists only its own task; yesterday's open task is not carried over to
        // it.
        assertEquals(Arrays.asList("明天开会"), dayRows(list));

        // The header row opens the create form preset to the selected day.
        list.getAdapter().getView(0, null, list).findViewById(R.id.home_task_my_task_root).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateTaskActvity.class.getName(), next.getComponent().getClassName());
        DateTime due = (DateTime) next.getSerializableExtra("INTENT_JOB_END_DATE_KEY");
        // The preset due time is the selected day at 09:00:00.
        assertEquals(tomorrow.format("YYYY-MM-DD") + " 09:00:00", due.format("YYYY-MM-DD hh:mm:ss"));

        // Leaving the screen detaches both fragments.
        controller.pause().stop().destroy();
    }

    @Test
    public void homeOpensSearchCompletedAndCalendar() {
        HomeTaskActivity home = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        home.findViewById(R.id.search).performClick();
        assertEquals(SearchTaskActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // The menu items and the screens they must open are paired by index.
        int[] items = { R.id.complete_task_btn, R.id.canlender_btn };
        Class<?>[] screens = { CompleteTaskActivity.class, CalendarActivity.class };
        for (int i = 0; i < items.length; i++) {
            // The menu is tapped again on each pass, and its entry is found in the latest popup
            // window.
            home.findViewById(R.id.menu).performClick();
            app.getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
