package com.soltavia.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Vertical index bar that reports the touched letter band (0..25) to a Handler.
 */
public class QuickAlphabeticBar extends ImageButton {

	public Context context;
	// 浮动框ViewGroup
	public ViewGroup parentView;
	public int unusedIndex;
	public Handler handler;
	public float sectionHeight ;
	
	public int paddingTop;
	public int paddingBottom;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	//设置handler
	public void setHandler(Handler handler) {
		System.out.println("bar bar bar");
		this.handler = handler;
	}

	//设置浮动框ViewGroup
	public void setParentView(ViewGroup parentView) {
		// Must be called before the first touch, because getSectionAt reads parentView's height.
		// Paddings are captured here; call updatePadding again after they change.
		this.parentView = parentView;
		System.out.println(this.parentView.getHeight()+"");
		updatePadding();
	}
	
	public void updatePadding(){
		this.paddingTop = getPaddingTop();
		this.paddingBottom = getPaddingBottom();
	}

	//根据触摸的y坐标计算字母索引，超出范围时返回-1
	public int getSectionAt(float y) {
		int sectionIndex = -1;
		// Splits the usable height into 26 bands, counted from paddingTop. Example: height 520 with
		// no padding -> 20 px bands, so y = 45 gives 2.
		if (y>=paddingTop && y<this.parentView.getHeight()-paddingBottom ) {
			sectionHeight = (this.parentView.getHeight() - paddingTop - paddingBottom) / 26.0f;
			
			System.out.println(sectionHeight+"");
			sectionIndex = (int) ((y - paddingTop) / sectionHeight);
		}
		return sectionIndex;
	}
	

	//触摸按钮时触发该方法，把字母索引发给handler
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch other than down, move, up or cancel sends what = 0, the Message default.
		// setHandler must be called before the first touch.
		Message message = new Message();
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE)      
	    {                  
			message.what=getSectionAt(event.getY());
	    }
		else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			message.what =-1;
		}
		message.setTarget(handler);
		message.sendToTarget();
		
		return super.onTouchEvent(event);
	}

}
