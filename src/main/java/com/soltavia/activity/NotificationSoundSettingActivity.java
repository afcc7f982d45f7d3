/*
 * Settings screen for three notification sounds and the vibrate switch, all stored through
 * AppSettings. Tapping a sound row opens the system ringtone picker with the current choice passed
 * in. The picked URI and its title are saved under the request code that opened the picker.
 * refreshUi then redraws all four rows from AppSettings; tapping the vibrate row flips the stored
 * flag and redraws.
 */
package com.soltavia.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavia.base.AppSettings;
import com.soltavia.lite.R;

/**
 * 提醒声音设置：任务、番茄钟和通用提示音，以及振动开关。
 */
public class NotificationSoundSettingActivity extends GroupsBaseActivity implements OnClickListener {

    /**
     * Request codes tie each picker result back to the sound row that opened it.
     */
    private static final int REQUEST_JOB_SOUND = 1;
    private static final int REQUEST_TOMATO_SOUND = 2;
    private static final int REQUEST_COMMON_SOUND = 3;

    private LinearLayout titleLeftBtn;
    private TextView titleMidText;
    private TextView jobCurrentText, tomatoCurrentText, commonCurrentText;
    private ImageView vibrateImg;

    @Override
    public void onProfileCheck(boolean isLogin) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_sound);
        initViews();
        // The rows are filled from stored settings on creation, and again after every change.
        refreshUi();
    }

    private void initViews() {
        titleLeftBtn = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
        titleLeftBtn.setOnClickListener(this);
        titleMidText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
        titleMidText.setText("声音和振动");

        findViewById(R.id.sound_job_root).setOnClickListener(this);
        findViewById(R.id.sound_tomato_root).setOnClickListener(this);
        findViewById(R.id.sound_common_root).setOnClickListener(this);
        findViewById(R.id.sound_viberate_root).setOnClickListener(this);

        jobCurrentText = (TextView) findViewById(R.id.sound_job_current);
        tomatoCurrentText = (TextView) findViewById(R.id.sound_tomato_current);
        commonCurrentText = (TextView) findViewById(R.id.sound_common_current);
        vibrateImg = (ImageView) findViewById(R.id.sound_viberate_img);
    }

    /**
     * Reads every value from AppSettings on each call rather than keeping a copy, so the screen
     * shows what is stored.
     */
    private void refreshUi() {
        jobCurrentText.setText(titleOf(AppSettings.getJobSound()));
        tomatoCurrentText.setText(titleOf(AppSettings.getTomatoSound()));
        commonCurrentText.setText(titleOf(AppSettings.getCommonSound()));
        if (AppSettings.isVibrateEnabled()) {
            vibrateImg.setImageResource(R.drawable.icon_on);
        } else {
            vibrateImg.setImageResource(R.drawable.icon_off);
        }
    }

    /** sound is {title, path}; nothing stored yet shows as the default sound. */
    private String titleOf(String[] sound) {
        // sound[0] must be non-null; an empty title shows as the default label.
        return sound[0].equals("") ? "默认" : sound[0];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.groups_titlebar_left_btn) {
            finish();
        } else if (v.getId() == R.id.sound_job_root) {
            // Index 1 of the stored pair is the URI string handed to the picker.
            pickSound(REQUEST_JOB_SOUND, AppSettings.getJobSound()[1]);
        } else if (v.getId() == R.id.sound_tomato_root) {
            pickSound(REQUEST_TOMATO_SOUND, AppSettings.getTomatoSound()[1]);
        } else if (v.getId() == R.id.sound_common_root) {
            pickSound(REQUEST_COMMON_SOUND, AppSettings.getCommonSound()[1]);
        } else if (v.getId() == R.id.sound_viberate_root) {
            // Toggles the stored flag and redraws at once, so the icon matches the new value.
            AppSettings.setVibrateEnabled(!AppSettings.isVibrateEnabled());
            refreshUi();
        }
    }

    /** Opens the system picker on notification sounds, with the stored one checked. */
    private void pickSound(int requestCode, String currentPath) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // TYPE_NOTIFICATION limits the list to notification sounds; the default entry is offered
        // and the silent entry is not.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "选择提示音");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        // An empty stored path means no sound has been chosen yet, so no existing URI is set.
        if (!currentPath.equals("")) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentPath));
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no data, leaves the stored sounds unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null picked URI also leaves the settings unchanged.
        if (uri == null) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        // If RingtoneManager cannot make a Ringtone for the URI, the title falls back to the URI's
        // last path segment: a URI ending in /audio/42 is stored with the title "42".
        String title = ringtone == null ? uri.getLastPathSegment() : ringtone.getTitle(this);
        // An unknown request code saves nothing, but the screen is still refreshed.
        if (requestCode == REQUEST_JOB_SOUND) {
            AppSettings.setJobSound(title, uri.toString());
        } else if (requestCode == REQUEST_TOMATO_SOUND) {
            AppSettings.setTomatoSound(title, uri.toString());
        } else if (requestCode == REQUEST_COMMON_SOUND) {
            AppSettings.setCommonSound(title, uri.toString());
        }
        refreshUi();
    }

    @Override
    public void onDataReceived(Object content) {

    }
}
