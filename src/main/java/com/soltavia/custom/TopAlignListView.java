/*
 * A ListView that slides a pinned top view and bottom view along with the user's drag and, once
 * scrolling stops, picks a row to align. While a finger is down, onScroll feeds the change in the
 * first child's top into the margins of both views. Each scroll also starts ScrollChecker, a
 * Handler that polls every 100 ms until the position and offset stop changing after release. It
 * then picks a target row and, one second later, passes that row's index to OffsetListener.
 */
package com.soltavia.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.soltavia.base.SoltaviaUtils;

public class TopAlignListView extends ListView implements AbsListView.OnScrollListener{

	/**
	 * This is the farthest the top view can slide up, 50 dp in pixels, and it is also added to the
	 * view's margin in getPinnedOffset.
	 */
	private int topOffset = SoltaviaUtils.dpToPx(50);
	/**
	 * Together with lastFirstVisible, this records the first child's top and adapter position at
	 * the previous onScroll, so the drag distance can be measured between calls.
	 */
	private int lastChildTop = 0;
	private int lastFirstVisible = 0;
	private View topView = null;	
	private View bottomView = null;
	private OffsetListener offsetListener = null;
	private boolean isTouching = false;
	private ScrollChecker scrollChecker = new ScrollChecker();
	/**
	 * Set to true when snapToItem picks a target and back to false when the delayed report is
	 * delivered.
	 */
	private boolean isAutoScrolling = false;
	
	public TopAlignListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopAlignListView(Context context) {
		super(context);
		init();
	}
	
	public void setOffsetListener(OffsetListener listener){
		offsetListener = listener;
	}

	public void setTopView(View v){
		this.topView = v;
	}
	
	public void setBottomView(View v){
		this.bottomView = v;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Release marks the checker as settling, which lets it snap once the list stops moving,
		// while a press re-enables margin tracking in onScroll.
		if(ev.getAction()==MotionEvent.ACTION_UP){
			scrollChecker.setSettling(true);
			isTouching = false;
		}
		else if(ev.getAction()==MotionEvent.ACTION_DOWN){
			isTouching = true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void init(){
		this.setOnScrollListener(this);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View firstVisibleChild = this.getChildAt(0);
		if(firstVisibleChild!=null){		
			// Only differences within the same first row are applied, because the top of a
			// different row is not comparable. For example, a top going from -10 to -30 slides the
			// views by -20.
			if(lastFirstVisible==firstVisibleItem && isTouching){
				offsetPinnedViews(firstVisibleChild.getTop()-lastChildTop);
			}			
			lastChildTop = firstVisibleChild.getTop();
			lastFirstVisible = firstVisibleItem;
			// Polling starts only when no check cycle is already running.
			scrollChecker.requestCheck();
		}
	}

	private void requestScroll(int itemIndex){
		Message msg = scrollHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = itemIndex; 
		// The one-second delay lets the list finish moving before the listener is told the target
		// index.
		scrollHandler.sendMessageDelayed(msg,1000);		
	}
	
	private Handler scrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isAutoScrolling = false;
			if(offsetListener!=null){
				offsetListener.onOffsetChanged(msg.arg1);	
			}
			super.handleMessage(msg);
		}
		
	};
	
	public interface OffsetListener{
		public void onOffsetChanged(int itemIndex);
	}

	public int getPinnedOffset(){
		int offset = 0; 
		if(topView!=null){
			// topMargin is clamped to [-topOffset, 0], so the result ranges from 0 when the view
			// is fully slid up to topOffset when it is at its rest margin.
			offset = topOffset + ((ViewGroup.MarginLayoutParams)topView.getLayoutParams()).topMargin;
		}
		return offset;
	}
	
	private void offsetPinnedViews(int diff){
		if(topView!=null){
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)topView.getLayoutParams();
			param.topMargin += diff;	
			// Clamps topMargin to [-topOffset, 0], so the view slides up by at most topOffset and
			// never past a zero margin.
			if(param.topMargin > 0) param.topMargin = 0;
			else if(param.topMargin < -topOffset) param.topMargin = -topOffset;
			topView.setLayoutParams(param);
		}
		if(bottomView!=null){
			// bottomView must sit in a RelativeLayout or this cast fails, just as topView needs
			// margin layout params.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)bottomView.getLayoutParams();
			// The bottom view moves three times as far as the drag and is clamped to [-210 dp, 0].
			// For example, a drag of -20 px moves it by -60 px.
			param.bottomMargin += diff*3;	
			if(param.bottomMargin > 0) param.bottomMargin = 0;
			else if(param.bottomMargin < -SoltaviaUtils.dpToPx(210)) param.bottomMargin = -SoltaviaUtils.dpToPx(210);
			bottomView.setLayoutParams(param);
		}
	}
	/*
	 * 滚动停止后的检查
	 */
	private class ScrollChecker extends Handler {

		/**
		 * pendingCheck marks the first poll after requestCheck, which only records a baseline, and
		 * childPresent means a polling cycle is active and blocks new requests.
		 */
		boolean pendingCheck = false;
		boolean childPresent = false;
		boolean settling = false;
		int lastPosition = 0;
		int lastTop = 0;
		
		public void setSettling(boolean flag){
			settling = flag;
		}
		
		public boolean isSettling(){
			return settling;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// With no children there is nothing to measure, so polling ends and the settle flag is
			// dropped.
			if (TopAlignListView.this.getChildAt(0) == null) {
				childPresent = false;
				settling = false;
			} else {
				int position = TopAlignListView.this.getFirstVisiblePosition();
				int y = TopAlignListView.this.getChildAt(0).getTop();
				childPresent = true;
				if (pendingCheck){
	               	pendingCheck = false;
	               	lastPosition = position;
	               	lastTop = y;
	               	TopAlignListView.this.scrollChecker.sendEmptyMessageDelayed(0, 100);
				} 
				else if(lastPosition==position && lastTop==y && settling){
					childPresent = false;
					settling = false;
					snapToItem();
				}
				else{
					lastPosition = position;
					lastTop = y;
					TopAlignListView.this.scrollChecker.sendEmptyMessageDelayed(0, 100);
				}
			}
		}

		public void requestCheck() {
			if (!childPresent) {
				pendingCheck = true;
				// Clears any queued polls before sending a fresh one, so only one poll chain runs.
				TopAlignListView.this.scrollChecker.removeMessages(0);
				TopAlignListView.this.scrollChecker.sendEmptyMessage(0);
			}
		}

		public void cancelCheck() {
			TopAlignListView.this.scrollChecker.removeMessages(0);
			childPresent = false;
			settling = false;
		}

		public void snapToItem(){
			View view = TopAlignListView.this.getChildAt(0);
			int ypos = view.getTop();
			int position = TopAlignListView.this.getFirstVisiblePosition();
			isAutoScrolling = true;
			
			// When the first adapter position is at the top, the target is always index 0.
			if(position == 0){
				TopAlignListView.this.requestScroll(0);
			}
			else{
				// Subtracts the header rows to turn the list position into an index into the
				// wrapped adapter.
				final int firstViewIndex = position - TopAlignListView.this.getHeaderViewsCount();
				ListAdapter adapter = TopAlignListView.this.getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
	                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	            }  			
				int height = view.getHeight();
				int targetIndex = firstViewIndex;
				// A row scrolled at least half its height off the top targets the next item, if there
				// is one. With height 100, a top of -60 gives the next item and a top of -40 keeps
				// the current one.
				if (Math.abs(ypos) >= height / 2) {
					// The count check keeps the target inside the wrapped adapter's range, so the
					// last row targets itself.
					if (adapter.getCount() > firstViewIndex + 1) {
						targetIndex = firstViewIndex + 1;
					} else {
						targetIndex = firstViewIndex;
					}
				}
				TopAlignListView.this.requestScroll(targetIndex);
			}
		}

	}
	
}
