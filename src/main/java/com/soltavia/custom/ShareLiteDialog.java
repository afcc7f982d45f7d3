/*
 * Shows a smaller share menu with three targets, message, email and URL, and reports the tapped
 * one through OnShareLiteItemListener. setupWindow inflates the layout, fixes the size at 280 by
 * 246 dp through dpToPx, binds the buttons and makes the dialog cancelable by back press or
 * outside tap. Every share handler dismisses before calling the listener.
 */
package com.soltavia.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

public class ShareLiteDialog extends Dialog{
	public static final int SHARE_MESSAGE = 0;
	public static final int SHARE_EMAIL = 1;
	public static final int SHARE_CIRCLE = 2;
	public static final int SHARE_WEIXIN = 3;
	public static final int SHARE_QQ = 4;
	public static final int SHARE_URL = 5;
	/**
	 * The message button reports this code, 6, in place of SHARE_MESSAGE, so the two message
	 * buttons arrive at listeners as different codes.
	 */
	public static final int SHARE_LITE_MESSAGE = 6;
	
	private OnShareLiteItemListener listener = null;
	private Window window = null;
	private Context context;
	
	/**
	 * A null listener is allowed, and taps then only close the dialog.
	 */
	public ShareLiteDialog(Context context, OnShareLiteItemListener listener) {
		super(context, R.style.dialog);
		this.listener = listener;
		this.context = context;
		this.setupWindow();
	}

	private void setupWindow() {		
		setContentView(R.layout.dialog_share_lite);
		
		window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();	
		window.setGravity(Gravity.CENTER);
		wl.height = SoltaviaUtils.dpToPx(246.0F);
		wl.width = SoltaviaUtils.dpToPx(280.0F);
		window.setAttributes(wl);
		
		bindButtons();	
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	
	private void bindButtons(){
		LinearLayout shareMessageBtn = (LinearLayout)this.findViewById(R.id.share_message_btn);
		shareMessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_LITE_MESSAGE);
				}
			}
		});
		LinearLayout shareEmailBtn = (LinearLayout)this.findViewById(R.id.share_email_btn);
		shareEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_EMAIL);
				}
			}
		});
		LinearLayout shareUrlBtn = (LinearLayout)this.findViewById(R.id.share_url_btn);
		shareUrlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_URL);
				}
			}
		});
		// Closing reports nothing to the listener, and back presses or outside taps also just
		// dismiss.
		ImageView shareCloseBtn = (ImageView)this.findViewById(R.id.share_close_btn);
		shareCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Receives SHARE_LITE_MESSAGE, SHARE_EMAIL or SHARE_URL from this dialog.
	 */
	public interface OnShareLiteItemListener {
		public void onShareItemClick(int type);
	}
}
