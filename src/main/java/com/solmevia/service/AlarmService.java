/*
 * Runs a background service that drives three looping Handlers on the main thread. A startup loop
 * waits for external storage and restores the user session. It then starts the other two loops and
 * schedules a repeating system alarm that restarts the service. One loop checks every second
 * whether the current tomato task has reached 1500 seconds, then plays a looping sound and shows a
 * finish dialog. The other runs near minute boundaries and shows expiry reminder dialogs for jobs.
 * The static player and instance fields let playSound and stopPlaySound be called without a
 * service reference, but playSound reads assets through instance, so the service must have been
 * constructed first.
 */
package com.solmevia.service;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.soltavia.activity.GroupsBaseActivity;
import com.soltavia.activity.IKanApplication;
import com.soltavia.activity.TomatoTimerActivity;
import com.soltavia.base.AppSettings;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.TomatoTaskListContent;
import com.soltavia.custom.JobExpireDialog;
import com.soltavia.custom.TomatoFinishDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

// 番茄时间结束闹钟服务
// 任务提醒闹钟服务
public class AlarmService extends Service {


    /**
     * Caps the reminder loop's delay, so reminders are checked at least every 15 seconds even when
     * the next minute boundary is further away.
     */
    private static final int MAX_DELAY_MS = 15 * 1000;//提醒检查的最大延迟时间，15秒钟
    /**
     * Shared across calls. Null means no sound is loaded; the completion and error listeners and
     * stopPlaySound put it back to null after releasing it.
     */
    private static MediaPlayer player = null;
    /**
     * Assigned in the constructor and used as the Context for the finish dialog and for asset
     * access in playSound.
     */
    public  static AlarmService instance = null;
    /**
     * Open reminder dialogs keyed by job id, so a second reminder for the same job cancels and
     * replaces the first instead of stacking.
     */
    private HashMap<String, Dialog> dialogs = new HashMap<String, Dialog>();


    private Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Nothing below runs until storage is mounted; the handler retries itself every second
            // until then.
            if (!SoltaviaUtils.isExternalStorageMounted())
            {
                alarmHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            // The return value is discarded, so the call is made only for what getInstance does on
            // first use.
            JobManager.getInstance();

            UserSessionStore.restoreSession(AlarmService.this);

            // Clearing pending messages before posting keeps repeated startups from running two
            // copies of each loop.
            taskCheckHandler.removeMessages(0);
            taskCheckHandler.sendEmptyMessageDelayed(0, 500);

            reminderHandler.removeMessages(0);
            reminderHandler.sendEmptyMessage(0);

            alarmHandler.removeMessages(0);


            // FLAG_CANCEL_CURRENT replaces any earlier pending intent. The RTC alarm restarts the
            // service roughly every 10 seconds, which re-runs startAlarmLoop through onStart. RTC
            // does not wake a sleeping device, and inexact repeating lets the system shift the
            // timing.
            Intent intent = new Intent(getApplicationContext(), AlarmService.class);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getService(AlarmService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),10000,alarmIntent);

        }
    };

    public Handler taskCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // When a lock check is pending, the finish dialog is shown whatever activity is in
            // front.
            boolean showAlarmAlways = SoltaviaUtils.isLockCheckPending();

            //Alarm check
            checkTaskEnd(showAlarmAlways);

            //Restart
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    public Handler reminderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Delays until one second past the next minute. At second 50 this gives (60-50+1)*1000
            // = 11000 ms. At second 10 it gives 51000 ms, which is then capped to 15000.
            int millisecond = (60 - new GregorianCalendar().get(GregorianCalendar.SECOND) + 1) * 1000;
            if (millisecond > MAX_DELAY_MS)
            {
                millisecond = MAX_DELAY_MS;
            }

            String timeStamp = AppSettings.getNotifyStamp();
            if (timeStamp.equals("") || SoltaviaUtils.minutesUntilAdjusted(timeStamp, 0) < 0)
            {
                ArrayList<JobDetailContent> jobs = JobManager.getInstance().getJobsWithCycleGeneration();
                Log.i("AlarmService", "taskRemindHandler  "+jobs.size());
                for (JobDetailContent job : jobs) {
                    if (shouldRemind(job))
                    {
                        showRemindDialog(job);
                    }
                }
                AppSettings.saveNotifyStamp();
            }

            //Restart
            removeMessages(0);
            sendEmptyMessageDelayed(0, millisecond);
        }
    };

    /**
     * Returns true only when the job has a reminder time for today and its end time, shifted by
     * that offset in minutes, is exactly zero minutes away. A non-numeric offset is treated as 0,
     * and an empty reminder time means no reminder.
     */
    private boolean shouldRemind(JobDetailContent job)
    {
        boolean should = false;

        String format_time = job.getTodayVaildRemindTime();
        if (!format_time.equals(""))
        {

            String end_time = job.getEnd_date();
            int vaildTime = SoltaviaUtils.minutesUntilAdjusted(end_time, -SoltaviaUtils.parseIntOrDefault(format_time, 0));
            if (vaildTime == 0)
            {
                should = true;
            }

        }

        return should;
    }


    /**
     * The instance is published here, before onCreate runs.
     */
    public AlarmService()
    {
        Log.i("AlarmService", "mInstance = this  ");
        instance = this;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // START_STICKY asks the system to recreate the service after it is killed, which runs
       // onCreate and restarts the loops.
       return START_STICKY;
    }



    /**
     * The tomato period is 1500 seconds (25 minutes), counted from clock_start in epoch
     * milliseconds; a value of 0 or less means the clock has not started. For example, a start
     * 1,500,000 ms ago gives 1500 s and fires. Setting show_end first makes later ticks skip the
     * task, so the sound and dialog happen once.
     */
    public void checkTaskEnd(boolean showAlarmAlways)
    {
        TomatoTaskListContent.TomatoTaskContent task = JobManager.getInstance().getCurrentTomatoTask();
        if (task != null && !task.isShow_end())
        {
            Long clock_start = Long.parseLong(task.getClock_start());
            if (clock_start > 0)
            {
                Long currentTime = System.currentTimeMillis();
                double seconds = (currentTime - clock_start) * 0.001;
                int isec = (int) seconds;
                if (isec >= 1500)
                {
                    task.setShow_end(true);

                    // The sound plays only when no mute period remains.
                    if(AppSettings.getSoundOffRemainingMillis()==0)
                        playSound();
                    // Without the lock check, the dialog appears only when an activity is current
                    // and it is not the timer screen, where the end is presumably shown in place.
                    if (showAlarmAlways || (GroupsBaseActivity.currentActivity != null && !(GroupsBaseActivity.currentActivity instanceof TomatoTimerActivity)))
                    {

                        showEndDialog(task.getId());
                    }
                }
            }
        }
    }

    public void showEndDialog(String activeTaskId) {
        TomatoFinishDialog dialog = null;
        if (instance != null) {
            dialog = new TomatoFinishDialog(instance, activeTaskId);
            // TYPE_SYSTEM_ALERT lets a dialog built on a service Context show without an activity
            // window.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (dialog != null) {

            dialog.show();

        }

    }

    public void showRemindDialog(final JobDetailContent job)
    {
        // Any earlier dialog for this job is cancelled and dropped from the map before the new one
        // is created.
        if (dialogs.containsKey(job.getId()))
        {
            try
            {
                Dialog dialog = dialogs.get(job.getId());
                if (dialog != null)
                {
                    dialog.cancel();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            dialogs.remove(job.getId());
        }

        JobExpireDialog dialog = null;
        try
        {
            if (this != null) {


                dialog = new JobExpireDialog(this, job);
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (dialog != null) {

                dialog.show();
                // Removing the entry on dismiss keeps the map limited to dialogs that are still
                // open. A replaced dialog's late dismiss leaves the new entry in place.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogs.remove(job.getId(), dialog);
                    }
                });
                // The entry is stored after show, keyed by job id, so the next reminder for this
                // job can find and cancel it.
                dialogs.put(job.getId(), dialog);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("AlarmService", "intent");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("AlarmService", "service onCreate");
        // onCreate and onStart both start the loop, so each alarm-driven restart re-arms the
        // handlers.
        startAlarmLoop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AlarmService", "service onDestroy");
        // Only pending handler messages are cleared; the repeating system alarm stays scheduled
        // and can start the service again.
        alarmHandler.removeMessages(0);
        taskCheckHandler.removeMessages(0);
        reminderHandler.removeMessages(0);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i("AlarmService", "service onStart");
        super.onStart(intent, startId);
        startAlarmLoop();
    }

    private void startAlarmLoop()
    {
        // A short delay lets onCreate and onStart return before the startup work runs.
        alarmHandler.removeMessages(0);
        alarmHandler.sendEmptyMessageDelayed(0, 100);
    }


    public static void playSound() {
        Log.i("AlarmService", "AlarmService playSound");
        // A new player is created only when none exists. If a player exists but is not playing, it
        // is not restarted; the block only opens and closes the asset.
        if ( player == null || !player.isPlaying() )
        {
            AssetFileDescriptor file = null;
            try {
                // The bundled asset is opened first as the fallback source and closed at the end
                // of the method.
                file = instance.getAssets().openFd("Tomato Clock.mp3");
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            if ( player == null )
            {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (player != null) {

                            player.stop();
                            player.release();
                            player = null;
                        }
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (player != null) {

                            player.stop();
                            player.release();
                            player = null;
                        }
                        // Returning false makes MediaPlayer also call the completion listener,
                        // which finds player already null and does nothing.
                        return false;
                    }
                });
                // Playing on the ring stream makes the volume follow the ringer volume.
                player.setAudioStreamType( AudioManager.STREAM_RING);
                try {
                    String[] sound = AppSettings.getTomatoSound();
                    // The second setting entry holds a ringtone URI string. It is used when set
                    // and still present; otherwise the bundled asset plays.
                    if (!sound[1].equals("") && SoltaviaUtils.isRingtoneExisting(sound[1]))
                    {

                        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        // The default notification URI is passed as a string, while other URIs are
                        // resolved to a file path first.
                        if (sound[1].equals(defaultUri.toString()))
                        {
                            player.setDataSource(sound[1]);
                        }
                        else
                        {
                            Uri uri = Uri.parse(sound[1]);
                            player.setDataSource( SoltaviaUtils.getPathFromUriContext(uri, IKanApplication.appContext));
                        }
                    }
                    else
                    {
                        player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    }
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    player.prepare();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // With looping on, the completion listener does not fire during normal playback,
                // so the sound continues until stopPlaySound or an error.
                player.setLooping(true);
                player.start();
            }
            SoltaviaUtils.closeStreams(file);
        }
    }

    /**
     * Stops and releases the shared player so the next playSound builds a fresh one; it does
     * nothing when no sound is loaded.
     */
    public static void stopPlaySound()
    {
        if(player != null)
        {

            Log.i("AlarmService", "AlarmService stopPlaySound");
            player.stop();
            player.release();
            player = null;
        }
    }
}
