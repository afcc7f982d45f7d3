/*
 * Runs a full-screen 25-minute focus countdown for the task that JobManager reports as current,
 * ticking once per second through a Handler that re-reads that task on every tick. Each tick
 * recomputes elapsed seconds from the task's start time, updates the remaining-time text and the
 * square progress bar, and schedules the next tick. Once time is up it stops ticking, shows the
 * harvest layout and makes the stop button complete the task. onResume restarts the ticks and
 * onPause cancels them. Gestures on the root shake the screen, silence the alarm or, with an
 * upward fling, hand the countdown to TomatoTimer and close.
 */
package com.soltavia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.service.AlarmService;
import com.solmevia.service.JobManager;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.TomatoTimer;
import com.soltavia.content.TomatoTaskListContent.TomatoTaskContent;
import com.soltavia.custom.SquareProgressbar;
import com.soltavia.lite.R;

public class TomatoTimerActivity extends GroupsBaseActivity implements
		OnGestureListener, OnTouchListener {

	public static final int DURATION_MINUTES = 25; // 番茄工作法，每一个工作时间25分钟
	public static final String ACTION_TOMATO = "action.tuishibenlite.tomato";

	/**
	 * Epoch milliseconds at which the countdown began; 0 means unknown, and elapsedSeconds
	 * replaces it with the current time.
	 */
	private Long startTime = 0L;
	private String jobId = "";
	private String jobContent = "";

	private SquareProgressbar progressBar;
	private TextView timeText;
	private TextView stopText;
	private TextView contentText;
	private RelativeLayout rootLayout;
	private TextView closeTipText;
	private LinearLayout obtainLayout;

	/**
	 * Set in onPause and cleared in onResume, so a tick that was already dispatched when the
	 * activity went to the background is ignored instead of touching views.
	 */
	private boolean paused = false;

	/**
	 * Every message uses what = 0, the code that onPause and the completion branch remove to
	 * cancel pending ticks.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (paused) {
				return; //Activity置于后台
			}
			TomatoTaskContent tomato = JobManager.getInstance()
					.getCurrentTomatoTask();
			if (tomato == null) {
				TomatoTimerActivity.this.finish();
				return;
			}
			// The task's stored start time overrides whatever the intent supplied, and the current
			// time is passed as the default.
			startTime = SoltaviaUtils.parseLongOrDefault(
					tomato.getClock_start(), System.currentTimeMillis());
			jobId = tomato.getId();
			jobContent = tomato.getContent();
			updateContentText();

			int elapsed = elapsedSeconds();
			// 1500 seconds is the full 25 minutes; for example, 750 seconds elapsed shows 12:30
			// and sets progress to 750 * 100 / 1500 = 50.0.
			if (elapsed < DURATION_MINUTES * 60) {
				timeText.setText(formatRemaining(elapsed));
				progressBar.setProgress(elapsed * 100
						/ (DURATION_MINUTES * 60.0f));

				// Rescheduling from inside the handler keeps the one-second loop going until time
				// is up, the task disappears or onPause removes the message.
				Message message = this.obtainMessage();
				message.what = 0;
				this.sendMessageDelayed(message, 1000);
			} else {
				// Time is up: no further ticks are scheduled, and the stop button's listener is
				// swapped from abandoning the task to completing it.
				this.removeMessages(0);
				timeText.setVisibility(View.GONE);
				progressBar.setProgress(100.0F);
				obtainLayout.setVisibility(View.VISIBLE);
				stopText.setText("收获");
				stopText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						completeTomato();
					}
				});
				progressBar.startBlink();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because the title feature must be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_tomato_timer);

		// A missing start-time extra reads as 0 and is replaced with now; the first tick
		// overwrites these values from the current task anyway.
		startTime = getIntent().getLongExtra(
				"INTENT_TOMATO_START_TIME_KEY", 0);
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		jobId = getIntent()
				.getStringExtra("INTENT_JOB_ID_KEY");
		jobContent = getIntent().getStringExtra(
				"INTENT_JOB_CONTENT_KEY");
		initViews();
	}

	/**
	 * Stops the TomatoTimer singleton, which onFling starts when this screen is dismissed, and
	 * sends an immediate tick so this screen takes over the countdown.
	 */
	public void refreshTimer() {
		TomatoTimer.getInstance().stop();
		Message message = new Message();
		message.what = 0;
		timerHandler.sendMessage(message);
	}

	/**
	 * Clears the current task; the next pending tick then finds no task and finishes the activity.
	 */
	public void abandonTomato() {
		AlarmService.stopPlaySound();
		JobManager.getInstance().setCurrentTomatoTask(null);
	}

	/**
	 * Reached from the stop button only after time is up; like abandonTomato, it silences the
	 * alarm and clears the current task.
	 */
	public void completeTomato() {
		AlarmService.stopPlaySound();
		JobManager.getInstance().setCurrentTomatoTask(null);
	}

	// 已经过去的秒数
	public int elapsedSeconds() {
		int result = 0;
		if (startTime == 0) {
			result = 0;
			startTime = System.currentTimeMillis();
		} else {
			result = (int) ((System.currentTimeMillis() - startTime) * 0.001);
		}
		return result;
	}

	// 剩余时间
	public String formatRemaining(int elapsed) {
		// Expects 0 <= elapsed < 1500, which the handler ensures. For example, elapsed 61 leaves
		// 1439 seconds, formatted as 23:59 with both parts zero-padded to two digits.
		int duration = DURATION_MINUTES * 60;
		int totalSeconds = duration - elapsed;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		StringBuilder buf = new StringBuilder();
		if (minutes < 10) {
			buf.append("0" + minutes);
		} else {
			buf.append(minutes);
		}
		buf.append(":");
		if (seconds < 10) {
			buf.append("0" + seconds);
		} else {
			buf.append(seconds);
		}
		return buf.toString();
	}

	public void initViews() {
		progressBar = (SquareProgressbar) findViewById(R.id.progress);
		progressBar.setColor(0xFF2BBA2A);

		rootLayout = (RelativeLayout) findViewById(R.id.tomato_root);
		rootLayout.setOnTouchListener(this);
		// Clickability lets the root claim the down event even though onDown returns false, so
		// later move and up events still reach onTouch and the gesture detector.
		rootLayout.setClickable(true);
		rootLayout.setLongClickable(true);

		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);

		timeText = (TextView) findViewById(R.id.tomato_time);
		stopText = (TextView) findViewById(R.id.tomato_stop);
		closeTipText = (TextView) findViewById(R.id.tomato_close_tip);

		// Before time is up, the stop button abandons the task; at the end the handler replaces
		// this listener with one that calls completeTomato.
		stopText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				abandonTomato();
			}
		});

		contentText = (TextView) findViewById(R.id.tomato_content);

		obtainLayout = (LinearLayout) findViewById(R.id.tomato_obtain_root);
	}

	public void updateContentText() {
		// An empty content string is replaced with a fixed label so the text view is never blank.
		if (jobContent.equals("")) {
			jobContent = "附件";
		}
		contentText.setText(jobContent);

		// The font shrinks in 4 dp steps as display length grows. For example, a length of 45
		// falls in the 31 to 60 band and gets 28 dp, and anything above 90 gets 20 dp.
		int count = SoltaviaUtils.countDisplayLength(jobContent);
		if (count <= 30) {
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
		} else if (count <= 60) {
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		} else if (count <= 90) {
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		} else {
			contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// With no current task there is nothing to count down, so the screen closes; otherwise
		// ticking resumes from the task's stored start time.
		if(JobManager
				.getInstance().getCurrentTomatoTask() == null) {
			this.finish();
		}else {
			refreshTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Cancels the pending tick so no countdown runs while the screen is hidden; onResume
		// restarts it through refreshTimer.
		timerHandler.removeMessages(0);
		AlarmService.stopPlaySound();
	}

	@Override
	public void onDataReceived(Object object) {
	}

	@Override
	public void onProfileCheck(boolean profileNull) {
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Only the slide-right-in enter animation passes through unchanged; any other pair becomes
		// no enter animation plus a slide out of the top.
		if (enterAnim == R.anim.slide_right_in) {
			super.overridePendingTransition(enterAnim, exitAnim);
		} else {
			super.overridePendingTransition(0, R.anim.slide_top_out);
		}
	}

	private GestureDetector mGestureDetector;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Progress is exactly 100.0 only after the handler's completion branch. A tap during the
		// countdown shakes the screen, and a tap afterwards silences the alarm.
		if (progressBar.getProgress() < 100.0F) {
			playShakeAnimation();
			return true;
		} else if (progressBar.getProgress() == 100.0F) {
			//如果番茄计时完毕，点击停止闹钟
			AlarmService.stopPlaySound();
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//判断是否上拉后退手势
		if ((e1.getY() - e2.getY()) > 80
				&& progressBar.getProgress() < 100.0F) {
			// 停止播放闹钟
			AlarmService.stopPlaySound();
			// An upward fling of more than 80 pixels during the countdown hands the same task id,
			// content and start time to TomatoTimer, so the countdown continues after this screen
			// closes.
			TomatoTimer.getInstance().start(jobId, jobContent,
					startTime);
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public void playShakeAnimation() {
		// The root moves 120 px up over 400 ms; a second 120 px downward move then starts at 400
		// ms and runs 600 ms with a bounce, so the offsets cancel after one second.
		TranslateAnimation animation1 = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, -120f);
		animation1.setDuration(400);
		TranslateAnimation animation2 = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.ABSOLUTE, 120f);
		animation2.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.bounce_interpolator));
		animation2.setDuration(600);
		animation2.setStartOffset(400);

		// Passing false keeps each child's own interpolator instead of sharing the set's, so only
		// the downward move bounces.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(animation1);
		set.addAnimation(animation2);
		rootLayout.startAnimation(set);
		showCloseTip();
	}

	public void showCloseTip() {
		// Skipped while the tip is visible, so repeated taps don't restart it. The tip fades in
		// over 1 s, holds, and fades out between 2 s and 3 s.
		if (closeTipText.getVisibility() != View.VISIBLE) {
			AlphaAnimation animation1 = new AlphaAnimation(0.0F, 1.0F);
			animation1.setDuration(1000);
			AlphaAnimation animation2 = new AlphaAnimation(1.0F, 0.0F);
			animation2.setDuration(1000);
			animation2.setStartOffset(2000);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(animation1);
			set.addAnimation(animation2);

			set.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					closeTipText.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE hides the tip but keeps its layout space, and lets the next tap
					// show it again.
					closeTipText.setVisibility(View.INVISIBLE);
				}
			});

			closeTipText.startAnimation(set);
		}
	}
}
