/*
 * Covers creating tasks from the home screen. The add button hands off to the create form, and the
 * saved task reappears in the home list under tomorrow's section. Voice capture, started by the
 * mic button or by shaking the device, turns the spoken text into a task that keeps its recording.
 * Launch extras from a widget start voice or camera capture directly. Helpers from CaptureTest and
 * AddTaskTest supply audio frames, write photos and read saved jobs.
 */
package com.soltavia.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltavia.activity.CreateTaskActvity;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.VoiceInputDialog;
import com.soltavia.hometask.BaseTaskAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** From the home screen: the add button and quick capture by voice or photo. */
@RunWith(RobolectricTestRunner.class)
public class QuickCaptureTest {

    private static void idle() {
        // A short 50 ms idle runs only the work posted for now or soon after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static ActivityController<HomeTaskActivity> home(Intent intent) {
        // A null intent leaves Robolectric to supply its default launch intent.
        ActivityController<HomeTaskActivity> home = Robolectric.buildActivity(HomeTaskActivity.class, intent).setup();
        idle();
        return home;
    }

    /** The title of the home list section that shows the task with this text. */
    private static String sectionOf(HomeTaskActivity home, String text) {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.task_list)).getAdapter();
        String title = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Keeps the most recent header, so a matching task returns the title of the section
            // above it; an unlisted text returns null.
            if (item instanceof BaseTaskAdapter.SectionInfo) title = ((BaseTaskAdapter.SectionInfo) item).getTitle();
            else if (item instanceof JobDetailContent && ((JobDetailContent) item).getContent().equals(text)) return title;
        }
        return null;
    }

    @Test
    public void addButtonOpensTheFormAndTheTypedTaskLandsUnderTomorrow() {
        ActivityController<HomeTaskActivity> home = home(null);
        home.get().findViewById(R.id.create_job).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // Home goes to the background while the form is in front; the later restart and resume
        // mirror coming back, when home reloads its list.
        home.pause().stop();
        // The form is built from the intent home started, so it gets whatever extras home passed.
        CreateTaskActvity form = Robolectric.buildActivity(CreateTaskActvity.class, open).setup().get();
        ((EditText) form.findViewById(R.id.create_job_content)).setText("明天下午3点开会");
        // The right title-bar button saves the typed task.
        form.findViewById(R.id.groups_titlebar_right_btn).performClick();
        idle();
        home.restart().resume();
        idle();
        // Landing under a "明天 " section shows the time words in the text set the due date.
        assertTrue(sectionOf(home.get(), "明天下午3点开会").startsWith("明天 "));
    }

    @Test
    public void micButtonAndShakeTurnASpokenTaskWithItsRecordingIntoATask() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before home is built, so shake detection can find one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        HomeTaskActivity home = home(null).get();
        home.findViewById(R.id.create_job_voice).performClick();
        assertTrue(cn.yunzhisheng.b.a_2.deliver("明天下午3点开会", CaptureTest.frames()));
        idle();
        assertTrue(sectionOf(home, "明天下午3点开会").startsWith("明天 "));
        // The job found by its text carries the notice set [5] and one resource, a playable WAV.
        JobDetailContent job = AddTaskTest.jobs("明天下午3点开会").get(0);
        assertEquals("[5]", job.getNotice_set().toString());
        CaptureTest.assertPlayableWav(job.getResource().get(0));
        home.findViewById(R.id.create_job_voice).performClick();
        CaptureTest.cancelVoiceThenDeliver("算了不要了");
        // Cancelling the voice dialog before the text arrives must leave no job.
        assertTrue(AddTaskTest.jobs("算了不要了").isEmpty());

        // The detector reads the wall clock: a second of quick sideways swings.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 40 samples 25 ms apart span about a second, with x swinging between +12 and -12 and
        // gravity on z.
        for (int i = 0; i < 40; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 12f : -12f, 1f, 9.8f}).build());
            Thread.sleep(25);
        }
        idle();
        // The shake reopens the voice input dialog, which must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VoiceInputDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(cn.yunzhisheng.b.a_2.deliver("买菜", null));
        idle();
        // With no date in its words, the task sits under the untitled section, whose title is the
        // empty string.
        assertEquals("", sectionOf(home, "买菜"));
    }

    @Test
    public void widgetVoiceAndCameraExtrasCaptureATask() throws Exception {
        // The widget voice extra starts voice input as soon as home is set up.
        home(new Intent().putExtra("INTENT_WIDGET_VOICE_KEY", true));
        assertTrue(cn.yunzhisheng.b.a_2.deliver("交水费", CaptureTest.frames()));
        assertEquals(1, AddTaskTest.jobs("交水费").size());

        // Registers CaptureTest.MediaScan under the MediaStore authority so media requests during
        // capture reach the test provider.
        Robolectric.setupContentProvider(CaptureTest.MediaScan.class, MediaStore.AUTHORITY);
        HomeTaskActivity home = home(new Intent().putExtra("INTENT_WIDGET_CAMEARA_KEY", true)).get();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written at the path in EXTRA_OUTPUT before RESULT_OK is delivered for the
        // camera intent.
        CaptureTest.writePhoto(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A photo task has empty content and holds the compressed picture as its only resource.
        JobDetailContent photo = AddTaskTest.jobs("").get(0);
        assertEquals(1, photo.getResource().size());
        CaptureTest.assertCompressedJpeg(photo.getResource().get(0));
    }
}
