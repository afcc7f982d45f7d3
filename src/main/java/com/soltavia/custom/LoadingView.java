/*
 * Shows a centered 30 dp image whose background runs the wait frame animation, which is started
 * when the view is made visible and stopped on any other visibility. In the layout editor no image
 * is created.
 */
package com.soltavia.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

public class LoadingView extends RelativeLayout {
	private ImageView imageView;
	private AnimationDrawable animation;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		if (!isInEditMode()) {
			imageView = new ImageView(context);
			addView(imageView);
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.width = SoltaviaUtils.dpToPx(30.0F);
			layoutParams.height = SoltaviaUtils.dpToPx(30.0F);
			imageView.setLayoutParams(layoutParams);

			animation = (AnimationDrawable) getResources().getDrawable(R.anim.waitanimation);
			imageView.setBackgroundDrawable(animation);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			// Start and stop are posted to the image's message queue rather than run at once.
			imageView.post(new Runnable() {
				public void run() {
					animation.start();
				}
			});
		} else {
			imageView.post(new Runnable() {
				public void run() {
					animation.stop();
				}
			});
		}
	}
}
