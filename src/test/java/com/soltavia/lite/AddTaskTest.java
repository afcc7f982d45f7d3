/*
 * Exercises CreateTaskActvity's form under Robolectric: typed text turned into deadlines and
 * reminders, deadline presets returned as activity results, sub-tasks, priority, project and
 * repeat pickers, and refused saves. It also tests the dictionary file and word-match helpers
 * behind the parsing. The form is built fresh for each test, tap idles the main looper after each
 * click, and jobs reads saved tasks back from JobManager by exact content.
 */
package com.soltavia.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.Dictionary;
import com.soldedor.FileUtils;
import com.soldedor.Word;
import com.soldedor.WordSearch;
import com.solmevia.service.JobManager;
import com.soltavia.activity.CreateTaskActvity;
import com.soltavia.activity.SetJobEndAndRemindActivity;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.ProjectDetailContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/** The full add-task form. */
@RunWith(RobolectricTestRunner.class)
public class AddTaskTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts from its own newly
     * set-up form.
     */
    private CreateTaskActvity form = Robolectric.buildActivity(CreateTaskActvity.class).setup().get();

    private void tap(int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        ((EditText) form.findViewById(R.id.create_job_content)).setText(text);
    }

    /**
     * Matches the whole content exactly, over the list that includes generated repeats, so one
     * repeating task can match more than once.
     */
    static ArrayList<JobDetailContent> jobs(String content) {
        ArrayList<JobDetailContent> found = new ArrayList<JobDetailContent>();
        for (JobDetailContent j : JobManager.getInstance().getJobsWithCycleGeneration()) {
            if (j.getContent().equals(content)) found.add(j);
        }
        return found;
    }

    /** Opens the deadline screen from the form, taps the given preset, confirms, and hands the reply back. */
    private void pickDeadline(int presetId) {
        tap(R.id.create_job_end_date_btn);
        // The form starts the deadline screen for a result. Its intent is replayed into a real
        // screen, and that screen's result is fed back through receiveResult, as the framework
        // would do on return.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        SetJobEndAndRemindActivity screen = Robolectric.buildActivity(SetJobEndAndRemindActivity.class, started.intent).setup().get();
        screen.findViewById(presetId).performClick();
        // The right titlebar button confirms the chosen preset and sets the result.
        screen.findViewById(R.id.groups_titlebar_right_btn).performClick();
        shadowOf(form).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void typedTimeSetsTomorrowAfternoonWithFiveMinuteReminder() {
        TextView endDate = (TextView) form.findViewById(R.id.create_job_end_date);
        type("买牛奶");
        // Text without a time phrase leaves the deadline label hidden; setting the text alone is
        // enough to change it.
        assertEquals(View.GONE, endDate.getVisibility());

        type("明天下午3点开会");
        assertEquals(View.VISIBLE, endDate.getVisibility());
        tap(R.id.groups_titlebar_right_btn);

        JobDetailContent job = jobs("明天下午3点开会").get(0);
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
        // Only the first 16 characters, the date plus hours and minutes, are compared, so the
        // seconds don't matter.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 15:00",
                job.getEnd_date().substring(0, 16));
        // The reminder set holds one offset, 5.
        assertEquals("[5]", job.getNotice_set().toString());
        // Advancing the clock 200 ms lets a delayed finish after saving run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(form.isFinishing());
    }

    @Test
    public void typedMinutesInTensSetTheDeadlineThatFarAhead() throws Exception {
        type("四十五分钟后开会");
        tap(R.id.groups_titlebar_right_btn);
        Date due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jobs("四十五分钟后开会").get(0).getEnd_date());
        // The gap is rounded to whole minutes, so the seconds between saving and this line still
        // give 45.
        assertEquals(45, Math.round((due.getTime() - new Date().getTime()) / 60000.0));
    }

    @Test
    public void dictionaryFilesReadWholeAndAMissingOneImportsNothing() {
        String path = new File(form.getFilesDir(), "dic/gbk.txt").getPath();
        // A long text shows that reading returns the whole file, not only its first part.
        String text = "a" + "开会".repeat(3000);
        assertTrue(FileUtils.writeGbkFile(path, text));
        assertEquals(text, FileUtils.readGbkFile(path));
        // A missing file loads nothing and yields 0.
        assertEquals(0, new Dictionary().loadFile(path + ".missing"));
    }

    @Test
    public void wildcardWordsMatchOnlyTheirLengthAndAnagramsOrderBothWays() {
        List<Word> listed = Arrays.asList(new Word("$号"));
        assertEquals(1, WordSearch.findMatch(listed, new Word("5")).index);
        // The listed word has two characters; queries of one and three characters both give index
        // 1.
        assertEquals(1, WordSearch.findMatch(listed, new Word("5号见")).index);
        // Swapping the arguments of compareTo for two anagrams must flip the sign of the result.
        assertEquals(-new Word("ab").compareTo(new Word("ba")), new Word("ba").compareTo(new Word("ab")));
    }

    @Test
    public void aCalendarDayOpensTheFormDueThatDay() {
        // Today plus five days, at 09:00:00.
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(5).plus(0, 0, 0, 9, 0, 0, 0, DateTime.DayOverflow.Spillover);
        ActivityNavigator.openCreateTaskWithEndDate(form, day);
        // The field is replaced by a form built from the intent openCreateTaskWithEndDate started,
        // so the new form reads the given day.
        form = Robolectric.buildActivity(CreateTaskActvity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        type("看牙医");
        tap(R.id.groups_titlebar_right_btn);
        assertEquals(day.format("YYYY-MM-DD") + " 09:00:00", jobs("看牙医").get(0).getEnd_date());
    }

    @Test
    public void subTasksPriorityProjectAndWeeklyRepeatSave() {
        type("写周报");
        EditText row = (EditText) ((LinearLayout) form.findViewById(R.id.create_job_sub_root)).getChildAt(0).findViewById(R.id.sub_task_content);
        row.setText("收集数据");
        // The sub-task list starts with one row, and Enter on it adds the second row, which is
        // read next.
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        EditText next = (EditText) ((LinearLayout) form.findViewById(R.id.create_job_sub_root)).getChildAt(1).findViewById(R.id.sub_task_content);
        next.setText("写初稿");

        tap(R.id.create_job_level_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.flag_very_important).performClick();

        ProjectDetailContent project = new ProjectDetailContent();
        project.setProject_title("周报");
        JobManager.getInstance().addProject(project);
        tap(R.id.create_job_project_btn);
        int item = 0;
        while (!JobManager.getInstance().getAllProjects().get(item).getId().equals(project.getId())) item++;
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        assertEquals("周报", ((TextView) form.findViewById(R.id.create_job_project_text)).getText().toString());

        // A deadline is picked before the repeat, because repeat is refused on a task without one.
        pickDeadline(R.id.set_job_time_btn4);
        tap(R.id.create_job_repeat_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.repeat_week).performClick();
        assertEquals("每周", ((TextView) form.findViewById(R.id.create_job_repeat_text)).getText().toString());
        tap(R.id.groups_titlebar_right_btn);

        ArrayList<JobDetailContent> saved = jobs("写周报");
        // With the weekly repeat, the cycle-generating list returns two entries with this content;
        // the first is checked.
        assertEquals(2, saved.size());
        JobDetailContent job = saved.get(0);
        assertEquals("3-very_important", job.getLevel());
        assertEquals(project.getId(), job.getProject_id());
        assertEquals("every_week", job.getCycle_type());
        assertEquals(2, job.getSub_tasks().size());
        assertEquals("写初稿", job.getSub_tasks().get(1).getContent());
    }

    @Test
    public void emptyFormAndRepeatWithoutDeadlineAreRefused() {
        // Counted first, so the final check proves that none of the refused attempts saved
        // anything.
        int before = JobManager.getInstance().getJobsWithCycleGeneration().size();
        tap(R.id.groups_titlebar_right_btn);
        assertEquals("任务内容不能为空", ShadowToast.getTextOfLatestToast());

        type("跑步");
        tap(R.id.create_job_repeat_btn);
        // Repeat can't even be opened before a deadline is set.
        assertEquals("无期限任务不能设置循环", ShadowToast.getTextOfLatestToast());

        pickDeadline(R.id.set_job_time_btn4);
        tap(R.id.create_job_repeat_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.repeat_everyday).performClick();
        // This preset leaves the now daily task without a deadline, which saving then refuses.
        pickDeadline(R.id.set_job_time_btn3);
        tap(R.id.groups_titlebar_right_btn);
        assertEquals("循环任务不能无期限", ShadowToast.getTextOfLatestToast());
        assertEquals(before, JobManager.getInstance().getJobsWithCycleGeneration().size());
    }
}
