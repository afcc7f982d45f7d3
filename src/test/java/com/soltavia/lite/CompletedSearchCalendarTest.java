package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.CompleteTaskActivity;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the completed list, search and the calendar screen. */
@RunWith(RobolectricTestRunner.class)
public class CompletedSearchCalendarTest {
    private final JobManager jobs = JobManager.getInstance();
    private final DateTime today = DateTime.today(TimeZone.getDefault());

    @Before
    public void defaultUser() {
        jobs.setUserId("");
    }

    /** A task the user saved; completedDaysAgo >= 0 completes it that many days ago. */
    private JobDetailContent task(String id, String content, String endDate, int completedDaysAgo) {
        JobDetailContent job = new JobDetailContent();
        job.setId(id);
        job.setStatu("2-normal");
        job.setContent(content);
        job.setEnd_date(endDate);
        jobs.saveJob(job, false);
        if (completedDaysAgo >= 0) {
            jobs.completeJob(job);
            job.setComplete_date(today.minusDays(completedDaysAgo).format("YYYY-MM-DD") + " 08:30:00");
            jobs.updateJob(job);
        }
        return job;
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.task_section_text);
            if (text == null) {
                text = (TextView) row.findViewById(R.id.task_content);
            }
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void completedTasksAreGroupedByDayNewestFirst() {
        task("20001", "写周报", "", 1);
        task("20002", "交电费", "", 0);
        task("20003", "取快递", "", 0);
        task("20004", "还没做", "", -1);

        CompleteTaskActivity activity = Robolectric.buildActivity(CompleteTaskActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.task_list);
        ArrayList<String> rows = rows(list);
        assertEquals(5, rows.size());
        assertEquals("今天 " + SoltaviaUtils.formatDayWithWeekday(0), rows.get(0));
        assertEquals(SoltaviaUtils.formatDayWithWeekday(-1), rows.get(3));
        assertEquals("写周报", rows.get(4));

        // Tapping a row opens its detail page on that task.
        View row = list.getAdapter().getView(4, null, list);
        row.findViewById(R.id.task_root).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<JobDetailContent> opened = next.getParcelableArrayListExtra("INTENT_JOB_LIST_KEY");
        assertEquals("写周报", opened.get(next.getIntExtra("INTENT_JOB_INDEX_KEY", -1)).getContent());
    }

    @Test
    public void searchFindsTodoAndCompletedTasksWithTheWord() {
        task("20011", "买牛奶", today.plusDays(1).format("YYYY-MM-DD") + " 10:00:00", -1);
        task("20012", "牛奶钱已付", "", 0);
        task("20013", "写周报", "", 0);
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

        go.performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        edit.setText("牛奶");
        go.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("买牛奶", "牛奶钱已付"), rows(list));
        assertEquals(View.INVISIBLE, empty.getVisibility());
        list.getAdapter().getView(1, null, list).findViewById(R.id.task_root).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("INTENT_JOB_INDEX_KEY", -1));

        edit.setText("火车票");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
