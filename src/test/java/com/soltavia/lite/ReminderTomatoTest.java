/*
 * Drives the reminder and tomato-timer paths. AlarmService finds a task due soon and shows a
 * JobExpireDialog sheet whose buttons complete the task, close the sheet or open the task, within
 * the sound-off and vibrate settings. The tomato timer ends in a dialog, or in a harvest button
 * when its screen is open. Tests share the JobManager singleton and the created media players,
 * which a create listener records. So setUp resets the user, the current tomato task and the alarm
 * sound, and tearDown idles so closing dialogs release players. Time moves by idling the paused
 * main looper, which instrumented classes also read as their clock.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solmevia.config.AppConfig;
import com.solmevia.service.AlarmService;
import com.solmevia.service.JobManager;
import com.solmevia.service.RepeatingToast;
import com.soltavia.activity.AlarmInitActivity;
import com.soltavia.activity.JobDetailActivity;
import com.soltavia.activity.TomatoTimerActivity;
import com.soltavia.base.AppSettings;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.TomatoTimer;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.JobExpireDialog;
import com.soltavia.custom.TomatoFinishDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Reminders when a task is due (AlarmService, JobExpireDialog) and the tomato timer.
 * The app's packages and date4j are instrumented so that their System.currentTimeMillis follows
 * the paused looper's clock, set to the wall clock first; java.util's calendar keeps the wall clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.soltavia", "com.solmevia", "hirondelle.date4j" })
public class ReminderTomatoTest {
    private final JobManager jobs = JobManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    // Every MediaPlayer created during a test, in creation order, so tests can count sounds and
    // check whether one plays.
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        // Aligns the looper clock with the wall clock, so due dates built from GregorianCalendar
        // agree with the app's idea of now.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 5000 ms duration and no preparation delay, so
                // players can be prepared and started.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // Clears shared state that an earlier test may leave: the user id, the current tomato task
        // and any alarm sound still playing.
        jobs.setUserId("");
        jobs.setCurrentTomatoTask(null);
        AlarmService.stopPlaySound();
    }

    /** Lets closing sheets run their cancel listeners, which release the shared players. */
    @After
    public void tearDown() {
        idle(Duration.ofSeconds(1));
    }

    private JobDetailContent saveTask(String content, String end, String... reminders) {
        JobDetailContent job = new JobDetailContent();
        // A numeric id, so the Long.parseLong lookups in the tests work.
        job.setId(System.nanoTime() + "");
        job.setStatu("2-normal");
        job.setContent(content);
        job.setEnd_date(end);
        job.setNotice_set(new ArrayList<String>(Arrays.asList(reminders)));
        jobs.saveJob(job, false);
        return job;
    }

    private static String inFiveMinutes() {
        GregorianCalendar due = new GregorianCalendar();
        due.add(GregorianCalendar.MINUTE, 5);
        // Seconds are forced to 00; at 10:02:37 the due time becomes 10:07:00, which a scan in the
        // same minute reads as five minutes away.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(due.getTime());
    }

    private static List<Dialog> shown(Class<?> type) {
        List<Dialog> found = new ArrayList<Dialog>();
        // getShownDialogs lists every dialog shown so far, closed ones included, so callers check
        // isShowing separately.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) found.add(d);
        }
        return found;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static AlarmService startService() {
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1, which begins
        // the service's work.
        return Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
    }

    /** Opens the timer for the task as a screen would, and returns the started timer screen. */
    private ActivityController<TomatoTimerActivity> startTomato(JobDetailContent task) {
        // A plain Activity serves as the launching context; the intent it starts is reused to
        // build the timer screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SoltaviaUtils.startTomatoTask(from, task);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TomatoTimerActivity.class, intent).setup();
    }

    /** An upward fling of 300 px on the timer screen, then the system closes the screen. */
    private static void flingUp(ActivityController<TomatoTimerActivity> timer) {
        View root = timer.get().findViewById(R.id.tomato_root);
        long t = SystemClock.uptimeMillis();
        // 300 px upward in 40 ms, from y 700 to 400.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 550, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(timer.get().isFinishing());
        // The screen only marks itself finishing, so the lifecycle is driven to destroy here, as
        // the system would.
        timer.pause().stop().destroy();
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void dueTaskShowsItsSheetOnceAndCompleteCompletesIt() throws Exception {
        // The scan reads the wall clock by the minute: keep clear of a minute's end.
        while (new GregorianCalendar().get(GregorianCalendar.SECOND) >= 55) Thread.sleep(200);
        JobDetailContent task = saveTask("交电费", inFiveMinutes(), "5");
        // A task with an empty end date must raise no sheet, so exactly one sheet is expected.
        saveTask("没有期限", "", "5");

        startService();
        // Thirty seconds of looper time gives the service room to scan and show the sheet.
        idle(Duration.ofSeconds(30));

        List<Dialog> sheets = shown(JobExpireDialog.class);
        assertEquals(1, sheets.size());
        Dialog sheet = sheets.get(0);
        assertTrue(sheet.isShowing());
        assertEquals("5分钟后到期", ((TextView) sheet.findViewById(R.id.job_expire_time)).getText().toString());
        assertTrue(((TextView) sheet.findViewById(R.id.job_expire_content)).getText().toString().startsWith("交电费"));
        // The sheet plays exactly one sound.
        assertEquals(1, players.size());

        sheet.findViewById(R.id.job_expire_complete).performClick();
        // Complete closes the sheet and stores status 3-complete.
        assertFalse(sheet.isShowing());
        assertEquals("3-complete", jobs.getJobById(Long.parseLong(task.getId())).getStatu());
    }

    @Test
    public void sheetTextOpensTheTaskAndOkOnlyCloses() {
        JobDetailContent task = saveTask("取快递", inFiveMinutes(), "5");
        AlarmService service = startService();
        service.showRemindDialog(task);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.job_expire_ok).performClick();
        // OK closes the sheet and leaves the task's status at 2-normal.
        assertFalse(sheet.isShowing());
        assertEquals("2-normal", jobs.getJobById(Long.parseLong(task.getId())).getStatu());

        service.showRemindDialog(task);
        // Tapping the text starts JobDetailActivity with the alarm-launch flag and a list whose
        // first task is this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.job_expire_content).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("INTENT_ALARM_LAUNCH_KEY", false));
        List<JobDetailContent> list = opened.getParcelableArrayListExtra("INTENT_JOB_LIST_KEY");
        assertEquals(task.getId(), list.get(0).getId());
    }

    @Test
    public void soundOffTimeSilencesTheSheetButVibrationFollowsItsSetting() {
        // With a sound-off time set, the sheet creates no player, while the vibrator still gets a
        // pattern because vibration is on.
        AppSettings.setSoundOffHours(2);
        AppSettings.setVibrateEnabled(true);
        startService().showRemindDialog(saveTask("开会", inFiveMinutes(), "5"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(players.isEmpty());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(4, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void tomatoCountsDownLeavesANotificationAndFinishesAt25Minutes() {
        JobDetailContent task = saveTask("写周报", "");
        ActivityController<TomatoTimerActivity> timer = startTomato(task);
        TextView time = (TextView) timer.get().findViewById(R.id.tomato_time);
        // The timer starts at 25:00 and shows the task's text.
        assertEquals("25:00", time.getText().toString());
        assertEquals("写周报", ((TextView) timer.get().findViewById(R.id.tomato_content)).getText().toString());
        idle(Duration.ofSeconds(90));
        // 25:00 less 90 s is 23:30; startsWith accepts 23:30 to 23:39, so one tick either way
        // still passes.
        assertTrue(time.getText().toString().startsWith("23:3"));

        // Leaving the screen posts one ongoing progress notification with its own layout, which
        // the user cannot clear and which returns to TomatoTimerActivity.
        flingUp(timer);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(R.layout.notification_tomato_progress, n.contentView.getLayoutId());
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TomatoTimerActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);

        startService();
        // 1.5 min already passed + 22 min = 23.5 min, still short of 25, so no finish dialog yet.
        idle(Duration.ofMinutes(22));
        assertTrue(shown(TomatoFinishDialog.class).isEmpty());
        // Another 90 s brings the total to 25 min: the finish dialog shows, one sound plays and
        // the notification is gone.
        idle(Duration.ofSeconds(90));
        List<Dialog> finish = shown(TomatoFinishDialog.class);
        assertEquals(1, finish.size());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(notifications().isEmpty());

        // Tapping the success area closes the dialog and clears both the current tomato task and
        // the timer.
        finish.get(0).findViewById(R.id.tomato_success_root).performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(finish.get(0).isShowing());
        assertNull(jobs.getCurrentTomatoTask());
        assertFalse(TomatoTimer.getInstance().isTomatoActive());
    }

    @Test
    public void onTheTimerScreenAt25MinutesHarvestEndsItWithoutTheDialog() {
        ActivityController<TomatoTimerActivity> timer = startTomato(saveTask("练琴", ""));
        startService();
        // 26 minutes pass with the timer screen still open, so the screen itself changes the stop
        // button to 收获 and no dialog appears.
        idle(Duration.ofMinutes(26));
        TextView stop = (TextView) timer.get().findViewById(R.id.tomato_stop);
        assertEquals("收获", stop.getText().toString());
        assertEquals(View.VISIBLE, timer.get().findViewById(R.id.tomato_obtain_root).getVisibility());
        assertTrue(shown(TomatoFinishDialog.class).isEmpty());
        assertTrue(players.get(0).isPlaying());

        // Harvest ends the tomato and stops the sound.
        stop.performClick();
        assertNull(jobs.getCurrentTomatoTask());
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void stopAbandonsTheTomatoAndClosesTheScreen() {
        ActivityController<TomatoTimerActivity> timer = startTomato(saveTask("背单词", ""));
        // Before 25 minutes, stop abandons the tomato and closes the screen.
        timer.get().findViewById(R.id.tomato_stop).performClick();
        idle(Duration.ofSeconds(1));
        assertNull(jobs.getCurrentTomatoTask());
        assertTrue(timer.get().isFinishing());
    }

    @Test
    public void completingTheTomatoTaskCancelsItsTimerAndAnotherTaskLeavesItRunning() {
        JobDetailContent task = saveTask("读书", inFiveMinutes(), "5");
        JobDetailContent other = saveTask("跑步", inFiveMinutes(), "5");
        // The tomato for task keeps running in the background with its notification.
        flingUp(startTomato(task));
        assertEquals(1, notifications().size());
        AlarmService service = startService();

        service.showRemindDialog(other);
        // Completing a different task leaves the running tomato and its task id untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.job_expire_complete).performClick();
        assertNotNull(jobs.getCurrentTomatoTask());
        assertEquals(task.getId(), TomatoTimer.getInstance().getJobId());

        service.showRemindDialog(task);
        // Completing the tomato's own task stops the timer and removes its notification.
        ShadowDialog.getLatestDialog().findViewById(R.id.job_expire_complete).performClick();
        assertNull(jobs.getCurrentTomatoTask());
        assertFalse(TomatoTimer.getInstance().isTomatoActive());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void alarmLaunchAfterANormalQuitFadesThenStartsTheServiceAndCloses() {
        // The QUIT flag in the "timestamp" preferences, together with running set to false, stands
        // for the app not running after a normal exit.
        app.getSharedPreferences("timestamp", Context.MODE_PRIVATE).edit().putBoolean("QUIT", true).commit();
        AppConfig.running = false;
        // Within one second of looper time the screen finishes, marks the app running and starts
        // AlarmService.
        AlarmInitActivity screen = Robolectric.buildActivity(AlarmInitActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertTrue(AppConfig.running);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A repeating hint shows its interval as text, once each interval, until its handler is cleared. */
    @Test
    public void repeatingToastShowsItsIntervalUntilItsHandlerIsCleared() {
        // Over 4.5 s of looper time the toasts read "1000" and exactly two are shown; after the
        // handler is cleared, three more seconds add none.
        Handler handler = RepeatingToast.showRepeatingToast(app, 1000);
        idle(Duration.ofMillis(4500));
        assertEquals("1000", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        handler.removeCallbacksAndMessages(null);
        idle(Duration.ofSeconds(3));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
