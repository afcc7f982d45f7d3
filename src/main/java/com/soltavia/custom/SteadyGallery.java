/*
 * A Gallery that moves one item per swipe and reports touches to an optional Handler. onFling is
 * replaced by a single DPAD key step in the swipe's direction. onTouchEvent posts message -2 on
 * press and -3 on release or cancel, then passes the event on to the Gallery.
 */
package com.soltavia.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SteadyGallery extends Gallery {

	Handler handler = null;

	public SteadyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHapticFeedbackEnabled(false);
	}
	
    /**
     * 重写这个方法以使 Fling 失效,每次只移动一项。
     */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe that ends to the right of where it started steps left to the previous item, so
		// the content follows the finger.
		this.onKeyDown(isFlingRight(e1,e2)?KeyEvent.KEYCODE_DPAD_LEFT
				:KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
	
	public void selectNext(){
		int next = this.getSelectedItemPosition()+1;
		try {
			// Animates to the following position, and the same call is repeated once if the first
			// attempt throws.
			this.setSelection(next, true);
		} catch (Exception e) {
			System.out.println(e);
			this.setSelection(next, true);
		}
	}
	private boolean isFlingRight(MotionEvent e1,MotionEvent e2){
		return (e2.getX()>e1.getX());
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	private float downX = 0;
	/**
	 * 监听手指触摸屏幕事件
	 */
	@Override
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				// 通知按下
				if(handler!=null) handler.sendEmptyMessage(-2);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Shifts the release point 200 px in the drag direction before the Gallery sees
				// it. For example, a press at x=300 and a release at 350 are delivered as a
				// release at 550.
				event.offsetLocation(event.getX()-downX>0?200:-200, 0);
				// 通知抬起
				if(handler!=null) handler.sendEmptyMessage(-3);
				break;
			default:
				break;
		}
		boolean flag = false;
		try {
			// Exceptions from the Gallery's own touch handling are printed, and the event is then
			// reported as unhandled.
			flag = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
