/*
 * Shows an image full screen and closes when the image is tapped. showImage drops requests that
 * come too quickly or while the dialog is showing. If a bitmap is cached for the URL, it shows
 * that one. Otherwise it shows the given bitmap at once while ImageLoader fetches the URL into the
 * same view through the dialog's cache.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soltavia.base.BitmapCache;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.custom.cropimage.ScanImageView;
import com.soltavia.lite.R;
import com.woniu.image.ImageLoader;

public class ScanImageDialog extends Dialog
{
	private Context context = null;
	private long lastShowTime = 0;
	private BitmapCache cache = new BitmapCache();
	private ScanImageView imageView = null;
	private Window window = null;

	public ScanImageDialog(Context context)
	{
		super(context, R.style.scanImageDialog);
		this.context = context;
		this.setContentView(R.layout.dialog_groups_scan_image);
		imageView = (ScanImageView) this.getWindow().findViewById(R.id.groups_scan_imageview);
		this.imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ScanImageDialog.this.dismiss();
			}
		});
		// The view fills the screen width and the screen height minus the status bar. The cast
		// below needs context to be an Activity, or a ClassCastException is thrown.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
		lp.width = SoltaviaUtils.getScreenWidthMinus(this.context, 0);
		lp.height = SoltaviaUtils.getScreenHeightMinus(context, 0) - SoltaviaUtils.getStatusBarHeight((Activity) context);
		this.imageView.setLayoutParams(lp);
		this.window = this.getWindow();
	}

	public void showBitmap(Bitmap bm)
	{
		imageView.setImage(bm, true);
		// Window sizing runs before show so the dialog opens full screen.
		this.updateWindowLayout();
		this.setCanceledOnTouchOutside(true);
		this.show();
	}

	public void showImage(Bitmap bm, String url)
	{
		long time = System.currentTimeMillis();
		// ignore repeated requests within 700 ms or while already showing
		if(this.isShowing() || time - lastShowTime < 700)
			return;
		// The time is recorded only for accepted calls. For example, if the image was last shown
		// at 1000 ms, a call at 1500 is dropped (500 < 700), while one at 1800 is accepted and
		// becomes the new reference.
		lastShowTime = time;

		Bitmap cachedBitmap = cache.getBitmap(url);
		if(cachedBitmap == null)
		{
			this.showBitmap(bm);
			// The cache handed to the loader is the same one the lookup above reads from.
			ImageLoader.getInstance().displayImage(url, this.imageView, null, cache);
		}
		else
			this.showBitmap(cachedBitmap);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	private void updateWindowLayout()
	{
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = SoltaviaUtils.getScreenWidthMinus(context, 0);
		// Unlike the image view, the window height does not subtract the status bar.
		lp.height = SoltaviaUtils.getScreenHeightMinus(context, 0);
		window.setAttributes(lp);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The same cache object stays in the field and is used again if the dialog is shown later.
		cache.finalize();
	}
}
