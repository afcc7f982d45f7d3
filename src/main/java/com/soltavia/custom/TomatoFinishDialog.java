/*
 * Shows a bottom sheet when a tomato session ends; show stops TomatoTimer and vibrates when
 * settings allow. Back presses and outside taps cannot close it, so tapping the success area is
 * the only way out. That tap runs stopAndDismiss, which stops the alarm sound, clears the current
 * tomato task and cancels the dialog. Cancelling fires the listener from bindListeners, which
 * clears the static content string and stops the sound again.
 */
package com.soltavia.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solmevia.service.AlarmService;
import com.solmevia.service.JobManager;
import com.soltavia.base.AppSettings;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.TomatoTimer;
import com.soltavia.base.UserSessionStore;
import com.soltavia.lite.R;

public class TomatoFinishDialog extends Dialog {
	private Window window = null;
	private Context context;
	/**
	 * Static, so all instances share this text; the constructor overwrites it and cancelling
	 * resets it to empty.
	 */
	public static String content = "";

	public TomatoFinishDialog(Context context,String info) {
		super(context, R.style.addSelectionDialogBottom2Top);
		TomatoFinishDialog.content=info;
		setupWindow(context);
	}

	public void setupWindow(Context context) {
		this.context = context;
		UserSessionStore.getCurrentUser();
		setContentView(R.layout.dialog_tomato_finish);

		window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Spans the full width from SoltaviaUtils and sits at the bottom with a height of
		// dpToPx(190).
		wl.width = SoltaviaUtils.getScreenWidthMinus(this.context, 0);
		wl.height = SoltaviaUtils.dpToPx(190.0F);

		window.setAttributes(wl);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.bindListeners();
	}

	public void bindListeners() {
		LinearLayout successRoot = (LinearLayout) findViewById(R.id.tomato_success_root);
		successRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TomatoFinishDialog.this.stopAndDismiss();
			}
		});
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TomatoFinishDialog.content = "";
				AlarmService.stopPlaySound();
			}
		});
	}

	public void stopAndDismiss() {
		AlarmService.stopPlaySound();
		JobManager.getInstance().setCurrentTomatoTask(null);

		// Calls cancel rather than dismiss so that the OnCancelListener set in bindListeners runs.
		this.cancel();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// With repeat index -1 the pattern plays once: wait 500 ms, vibrate 500 ms, wait 500 ms,
		// vibrate 500 ms.
		long[] pattern = { 500, 500, 500, 500 }; // OFF/ON/OFF/ON
		vibrator.vibrate(pattern, -1);
	}

	

	@Override
	public void show() {
		super.show();
		// Vibration and the timer stop run after super.show, on every call to show.
		if (AppSettings.isVibrateEnabled()) {
			vibrate();
		}
		TomatoTimer.getInstance().stop();
	}

}
