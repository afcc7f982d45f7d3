/*
 * Reminds the user of a due job with a bottom-anchored dialog that shows its due time and summary.
 * When shown, it plays an alarm sound and vibrates as the settings allow. Tapping the summary
 * opens the job's detail screen. The complete button marks the job done, passes it to JobManager
 * and refreshes the home task list. Each button and an outside touch cancel the dialog, and the
 * cancel listener stops and releases the sound.
 */
package com.soltavia.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.service.AlarmService;
import com.solmevia.service.JobManager;
import com.soltavia.activity.GroupsBaseActivity;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.IKanApplication;
import com.soltavia.activity.JobDetailActivity;
import com.soltavia.base.AppSettings;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.lite.R;

import java.io.IOException;
import java.util.ArrayList;

public class JobExpireDialog extends Dialog
{
	private Context context = null;
	private Window window = null;
	private JobDetailContent job = null;
	private TextView timeView = null;
	private TextView contentView = null;
	private LinearLayout completeButton = null,okButton = null;
	/**
	 * Static, so all instances share one player. playAlarmSound only builds a player when this is
	 * null, so a second dialog never starts a second sound. It is released and nulled on cancel,
	 * on completion, on error and when it cannot be prepared.
	 */
	private static MediaPlayer mediaPlayer = null;

	public JobExpireDialog(Context context,JobDetailContent job)
	{
		super(context,R.style.addSelectionDialogBottom2Top);
		this.job = job;
		this.setup(context);
	}

	public void setup(Context context)
	{
		// This context is kept for the detail intent and for the asset, service and vibrator
		// lookups, which all use it.
		this.context = context;
		setContentView(R.layout.dialog_job_expire_remind);
		this.window = getWindow();
		this.window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = this.window.getAttributes();
		lp.width = SoltaviaUtils.getScreenWidthMinus(this.context, 0);
		// The dialog spans the width given by getScreenWidthMinus(context, 0) and is 196 dp high,
		// anchored at the bottom.
		lp.height = SoltaviaUtils.dpToPx(196);
		this.window.setAttributes(lp);
		// An outside touch cancels the dialog, so the cancel listener below also silences the
		// alarm in that case.
		this.setCanceledOnTouchOutside(true);

		this.initViews();
	}

	public void initViews()
	{
		this.timeView = (TextView) this.findViewById(R.id.job_expire_time);
		this.timeView.setText(SoltaviaUtils.formatDueInText(job.getTodayVaildRemindTime()));

		this.contentView = (TextView) this.findViewById(R.id.job_expire_content);
		// The summary is followed by the current day label and time, styled by buildContentSpan.
		contentView.setText(this.buildContentSpan(SoltaviaUtils.getJobContentSummary(this.job)));
		contentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openJobDetail();
				// The dialog is cancelled after the activity starts, and the cancel listener stops
				// the sound.
				cancel();
			}
		});

		this.completeButton = (LinearLayout) this.findViewById(R.id.job_expire_complete);
		this.completeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
				// The null check covers a player already released by the cancel listener or by
				// completion.
				if(mediaPlayer != null && mediaPlayer.isPlaying())
					mediaPlayer.stop();

				// The status is set on the object before JobManager completes it;
				// cancelTomatoIfMatch then runs for this job's id.
				job.setStatu("3-complete");

				JobManager.getInstance().completeJob(job);
				SoltaviaUtils.cancelTomatoIfMatch(job.getId());

				// Only a current HomeTaskActivity is refreshed; instanceof is false for null and
				// for any other activity.
				if(GroupsBaseActivity.currentActivity != null && GroupsBaseActivity.currentActivity instanceof HomeTaskActivity)
				{
					((HomeTaskActivity) GroupsBaseActivity.currentActivity).refreshJobs();
				}
			}
		});
		this.okButton = (LinearLayout) this.findViewById(R.id.job_expire_ok);
		this.okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		this.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Releasing the player and nulling the static field here lets the next
				// playAlarmSound build a fresh player.
				if(mediaPlayer != null)
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		});
	}

	private Spannable buildContentSpan(String content)
	{
		// The suffix is the label for day offset 0 followed by the current HH:mm time.
		String time = SoltaviaUtils.getDayOffsetLabel(0) + " " + SoltaviaUtils.getCurrentTimeHHmm();
		// This is the summary length before the suffix is appended, and the spans split at this
		// index. For example, an 8-character summary gets 16 dp black over 0–8 and 12 dp grey from
		// 8 to the end; the grey part starts with the two spaces.
		int sizeFirst = content.length();
		if(!time.equals(""))
			content = content + "  " + time;
		Spannable sb = new SpannableString(content);
		sb.setSpan(new AbsoluteSizeSpan(SoltaviaUtils.dpToPx(16)), 0, sizeFirst, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(SoltaviaUtils.dpToPx(12)), sizeFirst, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Colours are ARGB: opaque black for the summary and opaque light grey for the time.
		sb.setSpan(new ForegroundColorSpan(0xff000000), 0, sizeFirst, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(0xffaaaaaa), sizeFirst, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sb;
	}

	private void openJobDetail()
	{
		ArrayList<JobDetailContent> jobs = new ArrayList<JobDetailContent>();
		jobs.add(this.job);

		Intent intent = new Intent(IKanApplication.appContext, JobDetailActivity.class);
		// The detail screen receives a one-element list, so index 0 points at this job.
		intent.putExtra("INTENT_JOB_INDEX_KEY", 0);
		intent.putParcelableArrayListExtra("INTENT_JOB_LIST_KEY", jobs);

		// When the dialog was built from the alarm service, the context is not an activity, so
		// NEW_TASK is required to start one. The extra tells the detail screen that it was opened
		// from an alarm.
		if(this.context == AlarmService.instance)
		{
			intent.putExtra("INTENT_ALARM_LAUNCH_KEY", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		this.context.startActivity(intent);
	}

	public void playAlarmSound()
	{
		// The bundled fallback tone is opened on every call, even when a player already exists,
		// and is closed at the end.
		AssetFileDescriptor afd = null;
		try
		{
			// 获取音频资源的位置
			afd = this.context.getAssets().openFd("Task Expire.mp3");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// An existing player means a sound is already under way, so no second one starts.
		if(mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if(mediaPlayer != null)
					{
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					if(mediaPlayer != null)
					{
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// Returning false makes MediaPlayer also call the completion listener, whose
					// null check then skips a second release.
					return false;
				}
			});
			// Playing on the ring stream means the ring volume applies.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

			try
			{
				String[] jobSound = AppSettings.getJobSound();
				// jobSound[1] holds the chosen tone as a URI string. When it is empty or the tone
				// no longer exists, the bundled asset's byte range is played instead.
				if(jobSound[1].equals("") || !SoltaviaUtils.isRingtoneExisting(jobSound[1]))
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				else
				{
					Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					// The default notification URI is passed as a string directly; any other URI
					// is first resolved to a file path.
					if(jobSound[1].equals(defaultUri.toString()))
						mediaPlayer.setDataSource(jobSound[1]);
					else
					{
						Uri uri = Uri.parse(jobSound[1]);
						String filePath = SoltaviaUtils.getPathFromUriContext(uri, IKanApplication.appContext);
						mediaPlayer.setDataSource(filePath);
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				mediaPlayer.prepare();
				mediaPlayer.setLooping(false);
				mediaPlayer.start();
			}
			catch (IllegalStateException e)
			{
				// prepare throws IllegalStateException when no source was set, so the player is
				// released and the field is cleared for the next try.
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		// The asset descriptor is closed whether or not it was used; closing it after
		// setDataSource has returned does not stop playback.
		SoltaviaUtils.closeStreams(afd);
	}

	private void vibrate()
	{
		Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern =
		{ 500, 500, 500, 500 }; // 停止 开启 停止 开启
		// A repeat index of -1 runs the pattern once, giving two 500 ms pulses over two seconds.
		vibrator.vibrate(pattern, -1);
	}

	@Override
	public void show()
	{
		// The window is shown before sound and vibration start.
		super.show();
		// Sound plays only when getSoundOffRemainingMillis returns exactly 0; vibration is checked
		// separately.
		if(AppSettings.getSoundOffRemainingMillis() == 0)
			this.playAlarmSound();
		if(AppSettings.isVibrateEnabled())
			this.vibrate();
	}
}
