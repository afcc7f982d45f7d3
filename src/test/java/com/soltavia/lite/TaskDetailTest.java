/*
 * Exercises the task detail screen end to end through the JobManager singleton. Each test saves or
 * loads tasks, opens JobDetailActivity with a parcelled list as the lists do, performs clicks,
 * swipes, key presses or dialog choices, idles the main looper so posted work runs, and then reads
 * the stored tasks back through getJobsWithCycleGeneration. Copies of a repeating series are found
 * by their cycle source, which equals the id of the task that started them, so each test uses its
 * own ids. Two tests reach outside the screen: one serves a voice file from a local HTTP server,
 * and one counts open file descriptors under /proc.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solmevia.service.JobManager;
import com.soltavia.activity.JobDetailActivity;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.DefaultDataSeeder;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.ScanImageDialog;
import com.soltavia.custom.cropimage.ScanImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The task detail pages (view and edit, done and restore, delete, repeating series). */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    /**
     * Today's date in the default zone; the repeat tests build their expected end dates from it
     * with date4j.
     */
    private static final DateTime TODAY = DateTime.today(TimeZone.getDefault());

    @Before
    public void seedDefaultUser() {
        // The session is restored once per process, while each test starts with fresh data.
        JobManager.getInstance().setUserId("");
    }

    @Test
    public void openingTaskShowsItAndSwipeShowsTheNext() {
        // The home list must hold at least two tasks, or get(1) fails; its order decides which
        // task is page 0 and which page 1.
        ArrayList<JobDetailContent> home = JobManager.getInstance().getJobsWithCycleGeneration();
        JobDetailActivity detail = open(home, 0);
        assertEquals(home.get(0).getContent(), shownText(detail));

        // A leftward swipe moves the pager to page 1, which must show the list's next task.
        swipeLeft(detail.getPager());
        assertEquals(1, detail.getPager().getCurrentItem());
        assertEquals(home.get(1).getContent(), shownText(detail));
    }

    @Test
    public void editsAreSavedWhenKeyboardClosesAndBlankSubTaskRowsDropped() {
        // A task with no date and no repeat, so only the edits below change it.
        JobDetailContent job = newJob(3000, "买菜", "", "");
        JobDetailActivity detail = open(list(job), 0);
        View page = detail.getCurrentFragment().getView();
        View root = page.findViewById(R.id.create_job_root);
        // The normal bottom is kept so the keyboard closing can be imitated by restoring it.
        int bottom = root.getBottom();

        root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom - 300); // keyboard opens
        ((EditText) page.findViewById(R.id.create_job_content)).setText("买菜和水果");
        typeSubTask(page, "买牛奶");
        // A row of only spaces is typed too; the single saved sub-task shows it is dropped rather
        // than stored.
        typeSubTask(page, "   ");
        root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom); // keyboard closes
        // Idles so the save started by the layout growing back runs.
        idle(300);

        JobDetailContent saved = findIn(JobManager.getInstance().getJobsWithCycleGeneration(), job.getId());
        assertEquals("买菜和水果", saved.getContent());
        assertEquals(1, saved.getSub_tasks().size());
        assertEquals("买牛奶", ((JobDetailContent.SubJobContent) saved.getSub_tasks().get(0)).getContent());
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.create_job_sub_root);
        assertEquals(2, rows.getChildCount()); // the sub-task and the empty "add" row
    }

    @Test
    public void doneCompletesTaskAndMarkNotCompleteBringsItBack() {
        ArrayList<JobDetailContent> home = JobManager.getInstance().getJobsWithCycleGeneration();
        // getJobById is called with the numeric form of the string id.
        long id = Long.parseLong(home.get(0).getId());
        JobDetailActivity detail = open(home, 0);
        // Done completes the task, and after idling the pager shows the list's next task.
        detail.findViewById(R.id.groups_titlebar_done_btn).performClick();
        idle(1000);
        assertEquals("3-complete", JobManager.getInstance().getJobById(id).getStatu());
        assertEquals(home.get(1).getContent(), shownText(detail));

        // Reopening the completed task alone hides the done button and offers to mark it not
        // complete, after which the button shows again.
        JobDetailActivity completed = open(list(JobManager.getInstance().getJobById(id)), 0);
        assertEquals(View.GONE, completed.findViewById(R.id.groups_titlebar_done_btn).getVisibility());
        pickMenu(completed, "标记未完成");
        assertEquals("2-normal", JobManager.getInstance().getJobById(id).getStatu());
        assertEquals(View.VISIBLE, completed.findViewById(R.id.groups_titlebar_done_btn).getVisibility());
    }

    @Test
    public void deletingOneOfWeeklySeriesDeletesOnlyItAndDeletingTheSeriesHidesAll() {
        // A weekly series starting today at 09:00, for which the home list holds two copies.
        newJob(4000, "周会", TODAY.format("YYYY-MM-DD") + " 09:00:00", "every_week");
        ArrayList<JobDetailContent> series = todoOfSeries("4000");
        assertEquals(2, series.size());
        // The later copy's id is kept to prove that deleting only the first leaves exactly that
        // one.
        String later = series.get(1).getId();
        JobDetailActivity detail = open(series, 0);

        // Deleting a repeating task confirms first, then asks for scope with three items.
        AlertDialog scope = deleteAndAskScope(detail);
        assertEquals(Arrays.asList("仅删除此次任务", "删除此次及以后的任务", "取消"), itemTexts(scope));
        // Item 0 deletes only this copy; the screen stays open and shows the remaining copy, with
        // the same content.
        shadowOf(scope).clickOnItem(0);
        idle(500);
        assertEquals(1, todoOfSeries("4000").size());
        assertEquals(later, todoOfSeries("4000").get(0).getId());
        assertEquals("周会", shownText(detail));

        // Item 1 deletes this and later copies, leaving none of the series, and closes the screen.
        shadowOf(deleteAndAskScope(detail)).clickOnItem(1);
        idle(500);
        assertEquals(0, todoOfSeries("4000").size());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void changingTimeOfThisAndLaterMovesTheLaterCopies() {
        String day = TODAY.format("YYYY-MM-DD");
        // A daily series starting today gives three copies: today, tomorrow and the day after.
        newJob(5000, "晨跑", day + " 09:00:00", "every_day");
        ArrayList<JobDetailContent> series = todoOfSeries("5000");
        assertEquals(3, series.size());
        JobDetailActivity detail = open(series, 0);

        // Tapping the date row starts the time screen for a result; its reply is built by hand
        // below.
        detail.getCurrentFragment().getView().findViewById(R.id.create_job_end_date_root).performClick();
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // The reply sets 18:00 on the same day, no reminders and cycle value 1, and is returned
        // with result code 2.
        result.putExtra("INTENT_JOB_TIME_KEY", day + " 18:00:00");
        result.putStringArrayListExtra("INTENT_JOB_REMIND_KEY", new ArrayList<String>());
        result.putExtra("INTENT_JOB_CYCLE_KEY", "1");
        shadowOf(detail).receiveResult(asked, 2, result);
        idle(100);

        ArrayList<String> ends = new ArrayList<String>();
        for (JobDetailContent j : todoOfSeries("5000")) {
            ends.add(j.getEnd_date());
        }
        // Every copy keeps its own day but takes the new 18:00 time.
        assertEquals(Arrays.asList(day + " 18:00:00",
                TODAY.plusDays(1).format("YYYY-MM-DD") + " 18:00:00",
                TODAY.plusDays(2).format("YYYY-MM-DD") + " 18:00:00"), ends);
    }

    @Test
    public void editingRepeatingTaskAsksScopeAndThisAndLaterLeavesEarlierCopies() {
        newJob(5500, "晨跑", TODAY.format("YYYY-MM-DD") + " 07:00:00", "every_day");
        ArrayList<JobDetailContent> series = todoOfSeries("5500");
        // Opens the second copy, index 1, so the first copy is an earlier one that must stay
        // unchanged.
        JobDetailActivity detail = open(series, 1);

        detail.getCurrentFragment().getView().findViewById(R.id.create_job_flag_root).performClick();
        // Choosing a flag on a repeating task opens the scope dialog before anything is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.flag_very_important).performClick();
        AlertDialog scope = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("仅修改此次任务", "修改此次及以后的任务", "取消"), itemTexts(scope));
        // Item 1 applies the change to this and later copies.
        shadowOf(scope).clickOnItem(1);
        idle(200);

        ArrayList<String> levels = new ArrayList<String>();
        for (JobDetailContent j : todoOfSeries("5500")) {
            levels.add(j.getLevel());
        }
        // The earlier copy keeps 1-normal while this copy and the later one take 3-very_important.
        assertEquals(Arrays.asList("1-normal", "3-very_important", "3-very_important"), levels);
    }

    /** A series left for a while catches up one period at a time, with no gaps. */
    @Test
    public void repeatCatchUpStepsOneWeekOneMonthOneYear() {
        // From 50 days back the copies fall on days -50, -43, and so on up to +13, ten in all, one
        // week apart with none skipped.
        DateTime last = TODAY.minusDays(50);
        newJob(6000, "周报", last.format("YYYY-MM-DD") + " 09:00:00", "every_week");
        ArrayList<JobDetailContent> weeks = todoOfSeries("6000");
        assertEquals(10, weeks.size()); // the task, then up to the first copy past next week
        for (int i = 0; i < weeks.size(); i++) {
            assertEquals(last.plusDays(7 * i).format("YYYY-MM-DD"), weeks.get(i).getEnd_date().substring(0, 10));
        }

        // From 65 days back there are five monthly copies, copy i being the start plus i months,
        // with a day past a month's end moved to that month's last day.
        last = TODAY.minusDays(65);
        newJob(7000, "房租", last.format("YYYY-MM-DD") + " 09:00:00", "every_month");
        ArrayList<JobDetailContent> months = todoOfSeries("7000");
        assertEquals(5, months.size());
        for (int i = 0; i < months.size(); i++) {
            assertEquals(last.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).format("YYYY-MM-DD"),
                    months.get(i).getEnd_date().substring(0, 10));
        }
        // a series on the 31st takes each month's last day and comes back to the 31st
        DateTime end31 = DateTime.forDateOnly(TODAY.getYear() - 1, 1, 31);
        // Starting on 31 January of last year gives more than twelve copies; February takes its
        // last day and March is back on the 31st, because each copy is counted from the start and
        // not from the copy before.
        newJob(7500, "月结", end31.format("YYYY-MM-DD") + " 09:00:00", "every_month");
        months = todoOfSeries("7500");
        assertTrue(months.size() > 12);
        for (int i = 0; i < months.size(); i++) {
            assertEquals(end31.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).format("YYYY-MM-DD"),
                    months.get(i).getEnd_date().substring(0, 10));
        }

        // From 720 days back there are copies at 0 to 3 years on; Spillover moves a 29 February
        // start into March in a year without one.
        last = TODAY.minusDays(720);
        newJob(8000, "体检", last.format("YYYY-MM-DD") + " 09:00:00", "every_year");
        ArrayList<JobDetailContent> years = todoOfSeries("8000");
        assertEquals(4, years.size()); // the task and one, two and three years on
        for (int i = 0; i < years.size(); i++) {
            assertEquals(last.plus(i, 0, 0, 0, 0, 0, 0, DateTime.DayOverflow.Spillover).format("YYYY-MM-DD"),
                    years.get(i).getEnd_date().substring(0, 10));
        }
    }

    /** A series whose next copy is still ahead keeps a new repeat and a new date, though none is made yet. */
    @Test
    public void aSeriesAheadKeepsItsNewRepeatAndDate() {
        // A weekly series dated ten days ahead.
        newJob(9000, "月会", TODAY.plusDays(10).format("YYYY-MM-DD") + " 09:00:00", "every_week");
        JobDetailContent task = todoOfSeries("9000").get(0);
        task.setCycle_type("every_month");
        // Saving with the new repeat must update the stored repeat record, read back through
        // DefaultDataSeeder.getRepeatJobs.
        JobManager.getInstance().saveJobWithCycle(task);
        assertEquals("every_month", findIn(DefaultDataSeeder.getRepeatJobs(), "9000").getCycle_type());

        task.setEnd_date(TODAY.plusDays(20).format("YYYY-MM-DD") + " 09:00:00");
        // Rescheduling must set the record's cycle_last_create to the new end date, 20 days ahead.
        JobManager.getInstance().rescheduleCycle(task);
        assertEquals(task.getEnd_date(), findIn(DefaultDataSeeder.getRepeatJobs(), "9000").getCycle_last_create());
    }

    @Test
    public void tappingPhotoShowsItAndTappingVoicePlaysIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File photo = new File(dir, "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 40 by 30 PNG gives the image tile something to decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File voice = new File(dir, "1700000000000.amr"); // recordings are named so; the data is WAV
        out = new FileOutputStream(voice);
        out.write(wav());
        out.close();
        // Media info with a 1000 ms duration lets the shadow player open the voice file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        JobDetailContent job = new JobDetailContent();
        job.setId("9000");
        job.setStatu("2-normal");
        job.setLevel("1-normal");
        // Resource order decides tile order: the photo first, the voice second.
        job.setResource(new ArrayList<String>(Arrays.asList(photo.getPath(), voice.getPath())));
        JobManager.getInstance().saveJob(job, true);
        JobDetailActivity detail = open(list(job), 0);
        ViewGroup tiles = (ViewGroup) detail.getCurrentFragment().getView().findViewById(R.id.create_job_attachment);
        assertEquals(2, tiles.getChildCount());

        tiles.getChildAt(0).findViewById(R.id.attachment_image).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Tapping the photo opens a ScanImageDialog with a decoded drawable, and tapping the image
        // closes it.
        assertTrue(viewer instanceof ScanImageDialog && viewer.isShowing());
        assertNotNull(((ScanImageView) viewer.findViewById(R.id.groups_scan_imageview)).getDrawable());
        viewer.findViewById(R.id.groups_scan_imageview).performClick();
        assertTrue(!viewer.isShowing());
        // Counts this process's open file descriptors; this needs a /proc file system, as list()
        // returns null without one.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) { // each tap reads the photo again
            tiles.getChildAt(0).findViewById(R.id.attachment_image).performClick();
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Twenty reads may leave fewer than ten extra descriptors, so each read must close what it
        // opens.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        View voiceTile = tiles.getChildAt(1);
        voiceTile.findViewById(R.id.attachment_voice_root).performClick();
        // Tapping the voice tile must show its playing icon.
        assertEquals(View.VISIBLE, voiceTile.findViewById(R.id.attachment_voice_playing_icon).getVisibility());
    }

    /** A voice attachment on the server: a download cut short is fetched again the next time. */
    @Test
    public void voiceDownloadCutShortIsNotKeptAsTheCachedFile() throws Exception {
        final int[] calls = { 0 };
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Length 0 sends the body in chunks, so it has no declared length to check
                // against.
                exchange.sendResponseHeaders(200, 0); // sent in chunks
                // The first request sends 100 bytes and then fails; later ones send all 1000.
                if (calls[0]++ == 0) {
                    exchange.getResponseBody().write(new byte[100]);
                    exchange.getResponseBody().flush();
                    throw new IOException("the connection drops part way");
                }
                exchange.getResponseBody().write(new byte[1000]);
                exchange.close();
            }
        });
        server.start();
        // nanoTime in the name keeps this file apart from any file cached by earlier runs.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + System.nanoTime() + ".amr";
        // The broken download must return null and keep nothing, so the second call fetches again
        // and returns the 1000-byte file.
        assertNull(SoltaviaUtils.getOrDownloadFile(url));
        assertEquals(1000, SoltaviaUtils.getOrDownloadFile(url).length());
        server.stop(0);
    }

    @Test
    public void voiceInputSavesRecognisedTextWithTheRecording() {
        JobDetailContent job = newJob(9500, "买菜", "", "");
        JobDetailActivity detail = open(list(job), 0);
        detail.getCurrentFragment().getView().findViewById(R.id.create_job_voice_btn).performClick();
        // The text and the single 4000-byte chunk passed here must be appended to the content and
        // saved as one amr recording.
        cn.yunzhisheng.b.a_2.deliver("和鸡蛋", Arrays.asList(new byte[4000]));
        idle(100);

        JobDetailContent saved = findIn(JobManager.getInstance().getJobsWithCycleGeneration(), job.getId());
        assertEquals("买菜和鸡蛋", saved.getContent());
        assertEquals("买菜和鸡蛋", shownText(detail));
        assertEquals(1, saved.getResource().size());
        assertTrue(saved.getResource().get(0).endsWith("amr"));

        detail.getCurrentFragment().getView().findViewById(R.id.create_job_voice_btn).performClick();
        // After a second tap, cancelling before delivery must leave the content unchanged.
        CaptureTest.cancelVoiceThenDeliver("和牛奶");
        assertEquals("买菜和鸡蛋", findIn(JobManager.getInstance().getJobsWithCycleGeneration(), job.getId()).getContent());
    }

    // ---- helpers: the user's hands ----

    /** Opens the detail pages the way the lists do, the list crossing to the screen parcelled. */
    private JobDetailActivity open(ArrayList<JobDetailContent> jobs, int index) {
        // A plain host activity gives openJobDetail a caller whose started intent can be captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openJobDetail(host, jobs, index);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The screen gets the tasks as new objects read from the parcel, which is why the tests
        // check JobManager rather than the objects they passed in.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; without it createFromParcel would read from the
        // end.
        parcel.setDataPosition(0);
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Idles so the pager's first page exists before getCurrentFragment is used.
        idle(500);
        return detail;
    }

    private static String shownText(JobDetailActivity detail) {
        return ((EditText) detail.getCurrentFragment().getView().findViewById(R.id.create_job_content)).getText().toString();
    }

    private static void swipeLeft(View pager) {
        int width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Drags from 80 % to 20 % of the width in six 10 ms moves, then idles one second for the
        // pager to settle on the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, width * (0.8f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
        idle(1000);
    }

    /** Types into the last ("add") sub-task row and presses Enter. */
    private static void typeSubTask(View page, String text) {
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.create_job_sub_root);
        // The last row is the empty add row, so each call types a new sub-task.
        EditText row = (EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.sub_task_content);
        row.setText(text);
        // Enter is sent as a down and up pair, as a hardware key would send it.
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static void pickMenu(JobDetailActivity detail, String label) {
        detail.findViewById(R.id.groups_titlebar_right_btn).performClick();
        // The menu is a popup window, fetched as the latest one the application shadow recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The adapter items must be the label strings themselves; with no match the test fails
            // below.
            if (label.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, 0);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static AlertDialog deleteAndAskScope(JobDetailActivity detail) {
        pickMenu(detail, "删除");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms; for a repeating task a scope dialog follows and is
        // returned as the latest alert.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ArrayList<String> itemTexts(AlertDialog dialog) {
        ArrayList<String> texts = new ArrayList<String>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            texts.add(item.toString());
        }
        return texts;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running everything posted up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- helpers: data ----

    /** Saves a task the way the add form does. */
    private static JobDetailContent newJob(long id, String content, String endDate, String cycle) {
        JobDetailContent job = new JobDetailContent();
        job.setId(id + "");
        job.setContent(content);
        job.setEnd_date(endDate);
        job.setCycle_type(cycle);
        // Status 2-normal and level 1-normal are the values the tests treat as an open task
        // without a flag.
        job.setStatu("2-normal");
        job.setLevel("1-normal");
        JobManager.getInstance().saveJob(job, true);
        return job;
    }

    private static ArrayList<JobDetailContent> list(JobDetailContent job) {
        return new ArrayList<JobDetailContent>(Arrays.asList(job));
    }

    /** The home list's tasks of one repeating series, by end date. */
    private static ArrayList<JobDetailContent> todoOfSeries(String source) {
        ArrayList<JobDetailContent> series = new ArrayList<JobDetailContent>();
        for (JobDetailContent j : JobManager.getInstance().getJobsWithCycleGeneration()) {
            // Copies are matched by cycle source, the id of the series' first task, and keep the
            // home list's order.
            if (source.equals(j.getCycle_source())) {
                series.add(j);
            }
        }
        return series;
    }

    private static JobDetailContent findIn(ArrayList<JobDetailContent> jobs, String id) {
        for (JobDetailContent j : jobs) {
            if (j.getId().equals(id)) {
                return j;
            }
        }
        // A missing id fails the test instead of returning null.
        throw new AssertionError("no task " + id);
    }

    /** A 0.1 s silent mono 8 kHz 16-bit WAV. */
    private static byte[] wav() {
        // 1600 data bytes are 0.1 s at 8000 samples of 2 bytes; the buffer starts zero-filled, so
        // the samples are silent.
        int data = 1600;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus data; fmt chunk of 16 bytes, format 1, one channel, 8000 Hz, byte
        // rate 16000, block align 2, 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return b.array();
    }
}
