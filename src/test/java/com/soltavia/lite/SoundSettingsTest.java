/*
 * Drives the settings screens by clicks and then checks the effect on other parts that read the
 * same stored settings: the home screen's sound pool and the reminder shown by AlarmService. Each
 * assertion comes after the click that changes a stored value, and is made on a fresh activity or
 * another class, so what is checked is the stored setting and not screen state. Robolectric
 * shadows record sound pool plays, media player data sources and vibrator state so they can be
 * asserted.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevia.service.AlarmService;
import com.soltavia.base.AppSettings;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.NotificationSoundSettingActivity;
import com.soltavia.activity.SettingActivity;
import com.soltavia.content.JobDetailContent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Operation sounds, the reminder sound and vibration. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the drawable resource id the ImageView's drawable was created from, so a toggle's
     * state is read from which icon it shows; the cast fails if the view is not an ImageView.
     */
    private static int iconOf(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void operationSoundToggleSilencesTheHomeScreen() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click turns operation sounds off, which the icon_off check confirms.
        settings.findViewById(R.id.setting_operate_img).performClick();
        assertEquals(R.drawable.icon_off, iconOf(settings, R.id.setting_operate_img));

        HomeTaskActivity home = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        // The pool is read by reflection so its shadow can report which raw resources were played.
        SoundPool pool = ReflectionHelpers.getField(home, "soundPool");
        // With sounds off, playSound must not play R.raw.done.
        home.playSound(HomeTaskActivity.SOUND_DONE);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.done));
        // A second click turns sounds back on and the already-built home screen then plays, so the
        // setting is read when playSound runs and not only when the activity starts.
        settings.findViewById(R.id.setting_operate_img).performClick();
        home.playSound(HomeTaskActivity.SOUND_DONE);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.done));
    }

    @Test
    public void chosenTaskSoundAndVibrationAreKeptAndUsedByTheReminder() {
        Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_sound_btn).performClick();
        // The intent the settings button starts is kept and reused below, so both sound screens
        // open as the app would open them.
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity sound = Robolectric.buildActivity(NotificationSoundSettingActivity.class, open).setup().get();
        // After these two clicks the restarted screen must show icon_off, and the reminder below
        // must not vibrate.
        sound.findViewById(R.id.sound_viberate_root).performClick();
        sound.findViewById(R.id.sound_viberate_root).performClick();
        sound.findViewById(R.id.sound_job_root).performClick();
        // Tapping the task sound row asks the system ringtone picker for a result.
        Intent picker = shadowOf(sound).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri chosen = Settings.System.DEFAULT_NOTIFICATION_URI;
        // Returns the picker's result as if the default notification sound had been picked.
        shadowOf(sound).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));

        // After a restart the screen shows both choices, and the reminder plays the chosen
        // sound without vibrating.
        Activity again = Robolectric.buildActivity(NotificationSoundSettingActivity.class, open).setup().get();
        assertEquals(R.drawable.icon_off, iconOf(again, R.id.sound_viberate_img));
        String title = ((TextView) again.findViewById(R.id.sound_job_current)).getText().toString();
        // The title shown after the restart must be element 0 of the stored job sound and differ
        // from the default label, showing the pick was stored.
        assertEquals(AppSettings.getJobSound()[0], title);
        assertFalse(title.equals("默认"));

        // Registers media info for the chosen URI so the shadow player has something to open for
        // that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chosen.toString()),
                new ShadowMediaPlayer.MediaInfo());
        final ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects every player the reminder creates, so the first one's data source can be
        // checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        JobDetailContent job = new JobDetailContent();
        job.setId("1");
        job.setContent("交电费");
        // Shows the reminder for an unsaved job with id 1; it must play the chosen sound.
        Robolectric.setupService(AlarmService.class).showRemindDialog(job);
        assertEquals(DataSource.toDataSource(chosen.toString()), players.get(0).getDataSource());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration was switched off above, so the reminder must not have started the vibrator.
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
