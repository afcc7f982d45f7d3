/*
 * Shows a 25-minute countdown for one job as an ongoing status-bar notification with a progress
 * bar and an mm:ss remaining time. start stores the job and builds the notification, then posts a
 * what=0 message. The handler re-posts that message every second and redraws the notification
 * until 1500 seconds pass or JobManager has no current tomato task. At that point it calls stop,
 * which clears the fields read by getJobId and isTomatoActive.
 */
package com.soltavia.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.solmevia.service.JobManager;
import com.soltavia.activity.IKanApplication;
import com.soltavia.activity.TomatoTimerActivity;
import com.soltavia.custom.TomatoFinishDialog;
import com.soltavia.lite.R;

public class TomatoTimer
{
	/**
	 * Passed to notify on each tick; stop removes the notification with cancelAll instead.
	 */
	private final static int NOTIFICATION_ID = -13061379; // 状态栏显示信息

	private String jobId = "";
	
	private String jobContent = "";
	
	private Long startTime;
	
	private Notification notification = null;
	
	private NotificationManager notificationManager = null;
	
	private Handler handler = null;

	private static TomatoTimer tomatoTimer = null;
	
	/**
	 * Set only by stop, and only once start has created the notification manager; a tick that
	 * arrives after that does nothing.
	 */
	private boolean stopped = false;
	
	public static TomatoTimer getInstance()
	{
		if ( tomatoTimer == null )
			tomatoTimer = new TomatoTimer();
		
		return tomatoTimer;
	}
	
	public TomatoTimer()
	{
		// The no-argument Handler binds to the looper of the constructing thread, so ticks and
		// notification updates run there.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				if(stopped == false)
				{
					if ( JobManager.getInstance().getCurrentTomatoTask( ) == null )
					{
						stop( );
					}
					else
					{
					int elapsedSeconds =  getElapsedSeconds();
					// 一个番茄钟为 1500 秒(25 分钟),每秒刷新一次通知
					if ( elapsedSeconds < 1500 )
					{
						// The next tick is queued before the redraw; start and stop remove pending
						// what=0 messages so only one chain runs.
						Message nextTick = obtainMessage( );
						nextTick.what = 0;
						sendMessageDelayed( nextTick, 1000 );
						
						// Percent done, e.g. 750 s elapsed gives 750*100/1500 = 50.
						notification.contentView.setProgressBar( R.id.tomato_progress_bar, 100, (int)(elapsedSeconds * 100 / 1500.0f), false );

						notification.contentView.setTextViewText( R.id.tomato_time, formatRemainingTime( elapsedSeconds ) );
	
						notificationManager.notify( NOTIFICATION_ID, notification );
					}
					else
					{
						this.removeMessages( 0 );
						stop( );
					}
				}
				}
			}
		};

	}

	public void start( String jobId , String jobContent , Long startTime )
	{
		handler.removeMessages( 0 );
		
		stopped = false;
		
		this.jobId = jobId;
		this.jobContent = jobContent;
		this.startTime = startTime;
		
		Intent i = new Intent( IKanApplication.appContext, TomatoTimerActivity.class );
		i.putExtra("INTENT_JOB_ID_KEY", jobId);
		i.putExtra("INTENT_JOB_CONTENT_KEY", jobContent);
		i.putExtra("INTENT_TOMATO_START_TIME_KEY", startTime);
		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier pending
		// intent, so a tap opens the latest job.
		PendingIntent intent = PendingIntent.getActivity(IKanApplication.appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		notificationManager = (NotificationManager)IKanApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(R.drawable.tomato_gray_30_26, jobContent, System.currentTimeMillis());
		notification.icon = R.drawable.tomato_gray_30_26;
		notification.contentView = new RemoteViews(IKanApplication.appContext.getPackageName(), R.layout.notification_tomato_progress);
		notification.contentView.setProgressBar( R.id.tomato_progress_bar, 100, 0, false );
		notification.contentView.setTextViewText( R.id.tomato_name, jobContent );
		notification.contentIntent = intent;
		// FLAG_NO_CLEAR stops the user swiping it away; only stop removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		Message message = new Message();
		message.what = 0;


		handler.sendMessage( message );
	}

	public void stop()
	{
		handler.removeMessages( 0 );
		if(notificationManager != null){
			stopped = true;
			notificationManager.cancelAll();
		}
		
		startTime = 0l;
		jobId = "";
		jobContent = "";
	}

	public String getJobId()
	{
		return jobId == null ? "" : jobId;
	}
	
	public boolean isTomatoActive()
	{
		// Still counts as active after stop clears jobId whenever TomatoFinishDialog.content is
		// non-empty.
		return !getJobId().equals("") || !TomatoFinishDialog.content.equals("");
	}
	
	public void openTomatoPage( Activity context )
	{
		ActivityNavigator.openTomatoTimer( context , jobId , jobContent , startTime );
	}
	
	public int getElapsedSeconds()
	{
		// Truncated whole seconds, e.g. 90,999 ms gives 90.
		return (int)( (System.currentTimeMillis() - startTime) * 0.001 );
	}
	
	public String formatRemainingTime( int elapsedSeconds )
	{
		// e.g. 90 s elapsed leaves 1410 s, which is 23 min 30 s and formats as "23:30"; single
		// digits get a leading zero.
		int remainingSeconds = 1500 - elapsedSeconds;
		
		int minute = remainingSeconds / 60;
		int second = remainingSeconds % 60;
		
		StringBuilder sb = new StringBuilder();
		
		if ( minute < 10 )
			sb.append( "0" + minute );
		else
			sb.append( minute );
		
		sb.append( ":" );
		
		if ( second < 10 )
			sb.append( "0" + second );
		else
			sb.append( second );
		
		return sb.toString();
	}
	
}
