/*
 * Creates the big home-screen widget through Robolectric's widget manager shadow and checks that
 * it shows the empty view. It then saves a task due today, lets the main looper run pending work,
 * and expects one list row holding that task with the empty view hidden. Clicking imageView2 must
 * start HomeTaskActivity with INTENT_WIDGET_VOICE_KEY set to true.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.content.JobDetailContent;
import com.soltavia.widget.WidgetBigProvider;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget lists today's tasks. */
@RunWith(RobolectricTestRunner.class)
public class TodayWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newTaskDueTodayAppearsAfterRefreshAndButtonsOpenHome() {
        // The JobManager singleton keeps its user id, so the default user is chosen before the
        // widget reads tasks.
        JobManager.getInstance().setUserId("");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetBigProvider.class, R.layout.widget_big);
        View widget = widgets.getViewFor(id);
        // Before the save nothing is due today, so only the empty view shows.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty).getVisibility());

        JobDetailContent job = new JobDetailContent();
        job.setId(System.currentTimeMillis() + "");
        job.setStatu("2-normal");
        job.setContent("给妈妈打电话");
        // An end time of 23:59 today keeps the task due today whatever time the test runs, up to
        // midnight.
        job.setEnd_date(DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD") + " 23:59:00");
        JobManager.getInstance().saveJob(job, false);
        // Runs the main-thread work queued by the save, which the test expects to include the
        // widget refresh.
        shadowOf(Looper.getMainLooper()).idle();

        // The view is fetched again because the earlier one shows the state before the refresh.
        widget = widgets.getViewFor(id);
        ViewGroup list = (ViewGroup) widget.findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
        assertEquals("给妈妈打电话", ((TextView) list.getChildAt(0).findViewById(R.id.task_content)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.empty).getVisibility());

        widget.findViewById(R.id.imageView2).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTaskActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("INTENT_WIDGET_VOICE_KEY", false));
    }
}
