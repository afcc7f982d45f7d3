/*
 * Shows a centered, fixed-size share menu and reports which share target the user tapped through
 * OnShareItemListener. The constructor stores the listener, then setupWindow inflates the layout,
 * sizes the window from fixed dp values and binds the buttons. Each of the six share buttons
 * dismisses the dialog before passing its SHARE_ constant, and the close icon only dismisses. Back
 * presses and outside taps also just close the menu.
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

public class ShareDialog extends Dialog{
	/**
	 * Type codes 0 to 5, one for each share button, passed to onShareItemClick.
	 */
	public static final int SHARE_MESSAGE = 0;
	public static final int SHARE_EMAIL = 1;
	public static final int SHARE_CIRCLE = 2;
	public static final int SHARE_WEIXIN = 3;
	public static final int SHARE_QQ = 4;
	public static final int SHARE_URL = 5;
	
	private OnShareItemListener listener = null;
	private Window window = null;
	private Context context;
	
	/**
	 * A null listener is allowed, and taps then only close the dialog.
	 */
	public ShareDialog(Context context, OnShareItemListener listener) {
		super(context, R.style.dialog);
		this.listener = listener;
		this.context = context;
		this.setupWindow();
	}

	private void setupWindow() {		
		setContentView(R.layout.dialog_share);
		
		window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();	
		window.setGravity(Gravity.CENTER);
		// The size comes from SoltaviaUtils.dpToPx on 280 by 296, not from the layout file.
		wl.height = SoltaviaUtils.dpToPx(296.0F);
		wl.width = SoltaviaUtils.dpToPx(280.0F);
		window.setAttributes(wl);
		
		bindButtons();	
		// Back presses and outside taps close the dialog without calling the listener.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	
	private void bindButtons(){
		LinearLayout shareMessageBtn = (LinearLayout)this.findViewById(R.id.share_message_btn);
		shareMessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every handler dismisses before the null check, so the menu closes even when no
				// listener is set.
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_MESSAGE);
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
		LinearLayout shareCircleBtn = (LinearLayout)this.findViewById(R.id.share_circle_btn);
		shareCircleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_CIRCLE);
				}
			}
		});
		LinearLayout shareWeixinBtn = (LinearLayout)this.findViewById(R.id.share_weixin_btn);
		shareWeixinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_WEIXIN);
				}
			}
		});
		LinearLayout shareQQBtn = (LinearLayout)this.findViewById(R.id.share_qq_btn);
		shareQQBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onShareItemClick(SHARE_QQ);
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
		// Closing reports nothing to the listener.
		ImageView shareCloseBtn = (ImageView)this.findViewById(R.id.share_close_btn);
		shareCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Called with one of the SHARE_ constants above.
	 */
	public interface OnShareItemListener {
		public void onShareItemClick(int type);
	}
}
