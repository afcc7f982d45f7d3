/*
 * Drives the app from launcher resolution through the splash screen to the home task list, then
 * exercises that list. It covers the grouping of dated and undated tasks into sections, row
 * layout, and sideways swipes that complete, delete or postpone a task. It also checks the bottom
 * bar reacting to vertical drags. Every test starts from a cleared session, which seeds the
 * default tasks, and builds HomeTaskActivity fresh. Helpers read the list adapter into plain
 * strings and synthesize touch streams with MotionEvent, then idle the main looper so dialogs,
 * animations and reloads finish before assertions.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.IKanApplication;
import com.soltavia.activity.InitActivity;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.JobEndTimeDialog;
import com.soltavia.hometask.BaseTaskAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hirondelle.date4j.DateTime;

/** The start chain and the home screen's list: sections and row swipes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The first session restore in a process seeds the new user's data; tests share the process
     * but not the data, so each one seeds it as that first restore does.
     */
    @Before
    public void newUser() {
        UserSessionStore.clearUser();
    }

    private static void idle() {
        // Advances the paused main looper by two seconds, running every task due in that window,
        // such as swipe animations and posted reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static HomeTaskActivity home() {
        // setup() takes the activity through create, start, resume and visible, so the list is
        // attached and laid out before rows are read.
        HomeTaskActivity activity = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The rows the list shows: section titles as "#title", tasks by their text. */
    private static List<String> rows(HomeTaskActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.task_list)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A section with an empty title therefore reads as a lone "#"; items that are neither
            // sections nor tasks are skipped.
            if (item instanceof BaseTaskAdapter.SectionInfo) {
                rows.add("#" + ((BaseTaskAdapter.SectionInfo) item).getTitle());
            } else if (item instanceof JobDetailContent) {
                rows.add(((JobDetailContent) item).getContent());
            }
        }
        return rows;
    }

    /** Drags the list row of the task with this text sideways by dp, and lets go. */
    private static JobDetailContent swipe(HomeTaskActivity activity, String text, float dp) {
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        // Walks to the first task whose content equals text; the text must be listed, or the walk
        // runs past the adapter's end.
        while (!(adapter.getItem(position) instanceof JobDetailContent)
                || !((JobDetailContent) adapter.getItem(position)).getContent().equals(text)) {
            position++;
        }
        JobDetailContent task = (JobDetailContent) adapter.getItem(position);
        // Child views are indexed from the first visible position, not from the adapter's start.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // A rightward drag starts 10 px inside the left edge and a leftward one 10 px inside the
        // right edge, so the drag crosses the list.
        float x = dp > 0 ? 10 : list.getWidth() - 10;
        // The distance is given in dp, like the thresholds the tests name, and converted with the
        // app's own helper so both use one density.
        float distance = SoltaviaUtils.dpToPx(dp);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each of the ten moves, 10 ms apart, adds a tenth of the distance; for 200 dp the fifth
        // move sits 100 dp from x, and the up event lands at the full distance at 120 ms.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    x + distance * step / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + distance, y, 0));
        // Lets the swipe's outcome, a dialog or a list reload, happen before the caller checks it.
        idle();
        return task;
    }

    @Test
    public void launcherIconOpensSplashThenHomeAndStartsAlarmService() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application class must be IKanApplication.
        assertTrue(app instanceof IKanApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity answering MAIN/LAUNCHER in the app's package must be the splash
        // InitActivity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(InitActivity.class.getName(), launcher.activityInfo.name);

        InitActivity splash = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        idle();
        // The splash finishes itself within the idle and has started home, plus AlarmService,
        // which is matched by class name as a string.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.solmevia.service.AlarmService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Builds home from the intent the splash started, as if the system had launched it.
        HomeTaskActivity home = Robolectric.buildActivity(HomeTaskActivity.class, next).setup().get();
        idle();
        // The seven seeded tasks carry no date: one untitled section holds them.
        List<String> rows = rows(home);
        assertEquals(8, rows.size());
        assertEquals("#", rows.get(0));
        assertTrue(rows.contains(app.getString(R.string.defualt_task_content)));
        assertTrue(rows.contains(app.getString(R.string.default_task_1)));
    }

    @Test
    public void swipeRightPast180dpCompletesTheTask() {
        HomeTaskActivity activity = home();
        String text = activity.getString(R.string.default_task_1);
        // 200 dp to the right passes the 180 dp completion threshold; the store then holds status
        // 3-complete and the reloaded list drops the row.
        JobDetailContent task = swipe(activity, text, 200);
        // The store is looked up by a long id, so task ids must be numeric strings.
        assertEquals("3-complete", JobManager.getInstance().getJobById(Long.parseLong(task.getId())).getStatu());
        assertFalse(rows(activity).contains(text));
    }

    private static void saveTask(String text, String endDate) {
        JobDetailContent job = new JobDetailContent();
        // nanoTime gives each saved task a numeric id distinct from the others in the run, which
        // fits the Long.parseLong lookups.
        job.setId(String.valueOf(System.nanoTime()));
        job.setStatu("2-normal");
        job.setLevel("1-normal");
        job.setContent(text);
        job.setEnd_date(endDate);
        JobManager.getInstance().saveJob(job, true);
    }

    @Test
    public void datedTasksAreListedUnderTodayAndTheirDayBeforeTheUndatedOnes() {
        DateTime today = DateTime.today(TimeZone.getDefault());
        String report = "今天交报告".repeat(80); // wider than the row as the test's fonts measure it
        // 23:59 keeps the task due later today for almost the whole day.
        saveTask(report, today.format("YYYY-MM-DD") + " 23:59:00");
        saveTask("三天后开会", today.plusDays(3).format("YYYY-MM-DD") + " 10:00:00");
        HomeTaskActivity activity = home();
        List<String> rows = rows(activity);
        // Today's header is "今天 " followed by more text; the assertion message shows the actual
        // title if it differs.
        assertTrue(rows.get(0), rows.get(0).startsWith("#今天 "));
        assertEquals(report, rows.get(1));
        // The third-day header is built by the same helper the app uses, given the offset in days.
        assertEquals("#" + SoltaviaUtils.formatDayWithWeekday(3), rows.get(2));
        assertEquals("三天后开会", rows.get(3));
        // The untitled section of undated tasks comes after every dated section.
        assertEquals("#", rows.get(4));
        // 12 rows = two dated headers + two dated tasks + one untitled header + seven seeded
        // tasks.
        assertEquals(12, rows.size());

        // Dated and undated rows start their text at one edge; a long text stops short of the time.
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        // Subtracting the first visible position, less any header views, turns row indexes 1, 3
        // and 5 (long task, short dated task, first undated task) into child indexes.
        int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
        View longRow = list.getChildAt(1 - first), shortRow = list.getChildAt(3 - first);
        View undated = list.getChildAt(5 - first);
        // Dated and undated rows must start their text at the same left edge.
        assertEquals(undated.findViewById(R.id.task_content).getLeft(), shortRow.findViewById(R.id.task_content).getLeft());
        // The long text's right edge must not pass the left edge of the time block.
        assertTrue(longRow.findViewById(R.id.task_content).getRight() <= longRow.findViewById(R.id.task_time_root).getLeft());
    }

    @Test
    public void taskReadWithANullEndDateIsNotExpired() {
        // A JSON task with an explicit null end_date must report not expired rather than fail.
        assertFalse(JSON.parseObject("{\"content\":\"x\",\"end_date\":null}", JobDetailContent.class).isJobExpire());
    }

    @Test
    public void swipeLeftPast180dpAsksAndDeletesTheTask() {
        HomeTaskActivity activity = home();
        String text = activity.getString(R.string.default_task_2);
        // 200 dp to the left passes the threshold, so a confirmation dialog appears; its positive
        // button marks the task 4-delete.
        JobDetailContent task = swipe(activity, text, -200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除任务?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4-delete", JobManager.getInstance().getJobById(Long.parseLong(task.getId())).getStatu());
        assertFalse(rows(activity).contains(text));
    }

    @Test
    public void shortLeftSwipePostponesThroughTheEndTimeDialog() {
        HomeTaskActivity activity = home();
        String text = activity.getString(R.string.default_task_3);
        // 120 dp to the left stays short of 180 dp, so the end-time dialog opens instead of
        // deletion.
        JobDetailContent task = swipe(activity, text, -120);
        JobEndTimeDialog dialog = (JobEndTimeDialog) ShadowDialog.getLatestDialog();
        // The fourth preset is tomorrow at 9:00.
        dialog.findViewById(R.id.set_job_time_btn4).performClick();
        idle();
        String tomorrow = DateTime.today(TimeZone.getDefault()).plusDays(1).format("YYYY-MM-DD");
        // The new end date is stored to the minute, with no seconds part.
        assertEquals(tomorrow + " 09:00",
                JobManager.getInstance().getJobById(Long.parseLong(task.getId())).getEnd_date());
        List<String> rows = rows(activity);
        // The postponed task now heads the list, under a section titled "明天 " plus the day and
        // weekday one day ahead.
        assertEquals("#明天 " + SoltaviaUtils.formatDayWithWeekday(1), rows.get(0));
        assertEquals(text, rows.get(1));
    }

    /** Drags the list vertically by dp in ten steps. */
    private static void drag(ListView list, float dp) {
        // The drag starts at the list's centre and moves only in y.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f, distance = SoltaviaUtils.dpToPx(dp);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    x, y + distance * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + distance, 0));
        idle();
    }

    @Test
    public void bottomBarHidesAndShowsAgainAsTheListIsDragged() {
        HomeTaskActivity activity = home();
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        View bar = activity.findViewById(R.id.bottom_bar);
        // An upward drag of 100 dp hides the bar at a y of 55 dp and a downward one brings it back
        // to 0; the third drag proves it can hide again once shown.
        drag(list, -100);
        assertEquals(SoltaviaUtils.dpToPx(55), bar.getY(), 0.5f);
        drag(list, 100);
        assertEquals(0, bar.getY(), 0.5f);
        drag(list, -100);
        assertEquals(SoltaviaUtils.dpToPx(55), bar.getY(), 0.5f);
    }
}
