/*
 * Lays a full-screen sequence of guide images over the window's decor view, advanced by taps. show
 * asks the listener whether this guide type should appear, then adds one ImageView. Each tap
 * increments currentIndex and swaps the image, and a tap past the last image reports completion to
 * the listener and removes the overlay. A non-null guideView means the overlay is currently
 * attached.
 */
package com.soltavia.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class UserGuideBase {

	
	public enum USER_GUIDE_TYPE {
		USER_GUIDE_NONE,
		USER_GUIDE_HOME
	}
	
	public interface GuideListener {
		boolean shouldShowGuide(USER_GUIDE_TYPE gt);
		// guide complete
		void onGuideFinished(UserGuideBase ugb, USER_GUIDE_TYPE gt);
	}
	
	private Activity activity;
	private GuideListener listener = null;
	private ArrayList<Integer> imageResIds = null;
	private USER_GUIDE_TYPE guideType = USER_GUIDE_TYPE.USER_GUIDE_NONE;
	private int currentIndex = 0;
	
	private ViewGroup decorView = null;
	private ImageView guideView = null;
	private int paddingTop = 0;
	
	/**
	 * When the activity has a parent, the overlay goes on the parent's decor view so it covers the
	 * whole window rather than only the child's area.
	 */
	public UserGuideBase(ArrayList<Integer> ids, USER_GUIDE_TYPE gt, Activity activity) {
		this.activity = activity;
		this.guideType = gt;
		this.imageResIds = ids;
		if (this.activity.getParent() != null) {
			this.decorView = (ViewGroup)(this.activity.getParent().getWindow().getDecorView());
		} else {
			this.decorView = (ViewGroup) activity.getWindow().getDecorView();
		}
	}
	
	public void setListener(GuideListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Looks up the framework's status_bar_height dimension id through reflection; on any failure
	 * it prints the stack trace and returns 0.
	 */
	private int getStatusBarHeight() { 
			int result = 0;

			try {
			     Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");  
			     Object dimens =dimenClass.newInstance();  
			     int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimens).toString());  
			     result = activity.getResources().getDimensionPixelSize(resourceId); 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
		return result;
	}
	
	public void setGuides(ArrayList<Integer> ids, USER_GUIDE_TYPE gt) {
		this.imageResIds = ids;
		this.guideType = gt;
	}
	
	/**
	 * Returns at once while an overlay is attached, so repeated calls never stack views; with no
	 * listener set the guide is never shown.
	 */
	public void show() {
		if (this.guideView != null) {
			return;
		}
		
		boolean shouldShow = (this.listener != null) ? 
				this.listener.shouldShowGuide(this.guideType) : false;
		if (shouldShow) {
			this.currentIndex = 0;
			addGuideView();
		}
	}
	
	private void addGuideView() {
		this.guideView = new ImageView(activity);
		this.guideView.setPadding(0, this.paddingTop, 0, 0);
		this.guideView.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		this.guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGuideClicked();
			}
		});
		
		showCurrentImage();
		
		this.decorView.addView(this.guideView, lp);
	}
	
	/**
	 * Returns false once currentIndex reaches the list size. For example, with three ids the third
	 * tap moves to index 3, no image is set, and onGuideClicked ends the guide; with an empty list
	 * the first tap ends it.
	 */
	private boolean showCurrentImage() {
		boolean shown = false;
		if (this.currentIndex < this.imageResIds.size()) {
			this.guideView.setImageResource(this.imageResIds.get(this.currentIndex));
			shown = true;
		}
		return shown;
	}
	
	private void onGuideClicked() {
		this.currentIndex++;
		boolean shown = showCurrentImage();
		if (!shown) {
			if (this.listener != null) {
				this.listener.onGuideFinished(this, this.guideType);
			}
			this.dismiss();
		}
	}

	public void dismiss() {
		this.decorView.removeView(this.guideView);
		this.guideView = null;
	}
}
