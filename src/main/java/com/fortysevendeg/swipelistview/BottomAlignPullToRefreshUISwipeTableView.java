/*
 * A list view that adds a pull-down header as its first row and slides an optional bottom bar on
 * vertical drags. onTouchEvent runs a state machine over DONE, PULL, RELEASE and REFRESHING, but
 * only while firstVisible is 0, meaning the header row is at the top. During a drag, the header's
 * top padding follows the finger. Lifting the finger in RELEASE switches to REFRESHING and calls
 * the RefreshListener. finishRefresh or resetHeader hides the header again. The inner
 * ScrollTracker receives the forwarded scroll events and keeps firstVisible current.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

public class BottomAlignPullToRefreshUISwipeTableView extends UISwipeTableView {
    private static final String TAG = "PullToRefreshUISwipeTopAlignTableView";
    private View header;
    public RefreshListener refreshListener;
    private TextView headerText;
    /**
     * Measured once in init; a top padding of minus this value hides the header completely.
     */
    private int headerHeight;
    private int headerWidth;
    /**
     * The pull states: DONE hides the header, PULL and RELEASE follow the finger, and REFRESHING
     * keeps the header fully shown.
     */
    private static final int STATE_RELEASE = 0, STATE_PULL = 1, STATE_REFRESHING = 2, STATE_DONE = 3;
    /**
     * touchStartY is where the pull distance is measured from, while touchY is the separate
     * reference point for bottom bar drags.
     */
    private int state = STATE_DONE, touchStartY, touchY;
    /**
     * Written by ScrollTracker; 0 means the pull header row is the first visible item.
     */
    private int firstVisible;
    /**
     * True once touchStartY has been recorded for the current gesture; UP, CANCEL and startRefresh
     * clear it.
     */
    private boolean touching;
    private LayoutInflater inflater;
    
    /**
     * 55dp in pixels: the y a hidden bottom bar moves to, and, halved, the drag step that toggles
     * the bar.
     */
    private int pullThreshold = SoltaviaUtils.dpToPx(55.0F);

    public BottomAlignPullToRefreshUISwipeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Optional; when it is null, animateBottomBar starts nothing but still returns true unless an
     * animation is running.
     */
    private View bottomBar;
    
    public void setBottomBar(View v) {
    	bottomBar = v;
    }
    
    // Returns false while an animation runs or when the view already sits at the target offset.
    private boolean animateBottomBar(boolean hide) {
    	if (animating) return false;
    	if (bottomBar != null) {
    		if (hide){
    			if (ViewHelper.getY(bottomBar) == pullThreshold) {
    				return false;
    			}
    		}else{
    			if (ViewHelper.getY(bottomBar) == 0.0F){
    				return false;
    			}
    		}
    		if (hide){
				// The listener sets and clears animating, so a call made while the bar is moving
				// returns false at the first check.
				ViewPropertyAnimator.animate(bottomBar).y(pullThreshold).setDuration(100L).setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						animating = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						animating = false;
						
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
    		}else{
    			ViewPropertyAnimator.animate(bottomBar).y(0.0F).setDuration(100L).setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						animating = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						animating = false;
						
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
    		}
    	}
    	// Reached after starting an animation, or when no bar is set.
    	return true;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // The parent init runs first; it creates the sticky header caches and registers the parent
        // as scroll listener.
        super.init(context, attrs);
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so no layout params are set and measureHeader falls back to
        // match-parent width and wrap-content height.
        header = inflater.inflate(R.layout.top_align_refresh_header, null);
        headerText = (TextView) header.findViewById(R.id.head_text);
        // Measured before it is attached, so its height is known for the hiding padding.
        measureHeader(header);
        headerHeight = header.getMeasuredHeight();
        headerWidth = header.getMeasuredWidth();
        // For example, a header 60px tall gets a top padding of -60, which pushes its content out
        // of view.
        header.setPadding(0, -1 * headerHeight, 0, 0);
        header.invalidate();
        Log.v("size", "width:" + headerWidth + " height:" + headerHeight);
        // As a list header it occupies position 0, which is why firstVisible == 0 means the list
        // is at its top.
        addHeaderView(header);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.i(TAG, "onScroll");
        // The parent call snapshots and caches sticky header bitmaps before the tracker updates
        // firstVisible.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The parent registers itself as the scroll listener, so firstVisible only stays current
        // through this forwarding. Registering calls this once from the constructor, before
        // scrollTracker is set.
        if (scrollTracker != null)
            scrollTracker.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        scrollTracker.onScrollStateChanged(view, scrollState);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Keeps only the first visible position; scroll state changes are ignored.
     */
    private final class ScrollTracker implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.i(TAG, "onScroll");
            firstVisible = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    /**
     * Starts a refresh from code: the header is shown at full height and the listener is called
     * right away. Clearing touching makes the next gesture record a fresh start point.
     */
    public void startRefresh() {
        state = STATE_REFRESHING;
        updateHeader();
        notifyRefresh();
        touching = false;
    }
    
    private ScrollTracker scrollTracker = new ScrollTracker();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * True once touchY has been set for the current gesture; it is cleared on UP and CANCEL.
     */
    private boolean tracking = false;
    /**
     * Set and cleared only by the bottom bar animation listeners.
     */
    private boolean animating = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull start is recorded only at the top of the list, and only once per gesture.
            if (firstVisible == 0 && !touching) {
                touchStartY = (int) ev.getY();
                touching = true;
                Log.v(TAG, "在down时候记录当前位置‘");
            }
            if (!tracking){
            	touchY = (int)ev.getY();
            	tracking  = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // On release, PULL falls back to DONE without refreshing, and RELEASE becomes
            // REFRESHING and calls the listener. REFRESHING and DONE are left alone, so a running
            // refresh keeps its header.
            if (!(state == STATE_REFRESHING || state == STATE_DONE)) {
               if (state == STATE_PULL) {
                    state = STATE_DONE;
                    updateHeader();
                    Log.v(TAG, "由下拉刷新状态，到done状态");
                } else if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    updateHeader();
                    notifyRefresh();
                    Log.v(TAG, "由松开刷新状态，到done状态");
                }
            }
            touching = false;
            tracking = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture abandons any pull without starting a refresh.
            if (state == STATE_PULL || state == STATE_RELEASE) {
                state = STATE_DONE;
                updateHeader();
            }
            touching = false;
            tracking = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int y = (int) ev.getY();
            // If the list reaches its top partway through a drag, the pull is measured from this
            // point instead of from the down event.
            if (!touching && firstVisible == 0) {
                Log.v(TAG, "在move时候记录下位置");
                touching = true;
                touchStartY = y;
            }
            
            // While refreshing, moves change neither the state nor the header padding.
            if (state != STATE_REFRESHING && touching) {
                if (state == STATE_RELEASE) {
                    // With a 60px header whose top is 0, a drag of 40px returns from RELEASE to
                    // PULL, and a drag of 0 or less goes back to DONE.
                    if (y - touchStartY < headerHeight - header.getTop() && y - touchStartY > 0) {
                        state = STATE_PULL;
                        updateHeader();
                        Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                    } else if (y - touchStartY <= 0) {
                        state = STATE_DONE;
                        updateHeader();
                        Log.v(TAG, "由松开刷新状态转变到done状态");
                    }
                }
                // The three state checks run in sequence on the same event. From DONE, a positive
                // drag becomes PULL only in the last check, so reaching RELEASE takes a later move
                // of at least headerHeight.
                if (state == STATE_PULL) {
                    if (y - touchStartY >= headerHeight) {
                        state = STATE_RELEASE;
                        updateHeader();
                        Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                    } else if (y - touchStartY <= 0) {
                        state = STATE_DONE;
                        updateHeader();
                        Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                    }
                }
                if (state == STATE_DONE) {
                    if (y - touchStartY > 0) {
                        state = STATE_PULL;
                        updateHeader();
                    }
                }
                if (state == STATE_PULL) {
                    // The top padding equals the drag distance minus headerHeight: with a 60px
                    // header, a 20px drag gives -40 and a 60px drag gives 0, which shows the
                    // header fully. Further dragging adds space above it. headerOffset works out
                    // to the drag distance.
                    header.setPadding(0, y - touchStartY - headerHeight, 0, 0);
                    header.invalidate();
                    headerOffset = y - touchStartY - headerHeight + headerHeight;
                } else if (state == STATE_RELEASE) {
                    header.setPadding(0, y - touchStartY - headerHeight, 0, 0);
                    header.invalidate();
                    headerOffset = y - touchStartY - headerHeight + headerHeight;
                }
                // Consuming while in PULL or RELEASE keeps the list itself from scrolling during
                // the pull.
                consume = state != STATE_DONE && state != STATE_REFRESHING;
            }
            if (!tracking){
            	tracking = true;
            	touchY = y;
            }
            // This is separate from the pull state. A downward move of more than half
            // pullThreshold calls animateBottomBar(false), and an upward one of at least half calls
            // animateBottomBar(true). touchY is reset so the next step is measured from here.
            if (tracking){
            	if (y - touchY > pullThreshold / 2){
            		touchY = (int)ev.getY();
            		if (!animateBottomBar(false)){
            			touchY = (int)ev.getY();
            		}
            	}else if (touchY - y >= pullThreshold / 2){
            		if (!animateBottomBar(true)){
            			touchY = (int)ev.getY();
            		}
            	}
            }
            break;
        }
        // Events not consumed, including every DOWN and UP, still reach the list's own handling.
        return consume || super.onTouchEvent(ev);
    }
    
    /**
     * Holds -9999 until first set: 0 in DONE, headerHeight while refreshing, and the drag distance
     * during a pull.
     */
    int headerOffset = -9999; 

    /**
     * Applies the current state to the header. DONE and REFRESHING set the padding, while PULL and
     * RELEASE change only the label text and colour, because onTouchEvent sets their padding.
     */
    private void updateHeader() {
        switch (state) {
        case STATE_DONE:
            header.setPadding(0, -1 * headerHeight, 0, 0);
            header.invalidate();
            headerOffset = 0;
            Log.v(TAG, "当前状态，done");
            break;
        case STATE_PULL:
            Log.v(TAG, "当前状态，下拉刷新");
            headerText.setText("下拉新建任务");
            headerText.setTextColor(0xFFAAAAAA);
            break;
        case STATE_RELEASE:
            Log.v(TAG, "当前状态，松开刷新");
            headerText.setText("松开新建任务");
            headerText.setTextColor(0xFF333333);
            break;
        case STATE_REFRESHING:
            header.setPadding(0, 0, 0, 0);
            header.invalidate();
            headerOffset = headerHeight; 
            Log.v(TAG, "当前状态,正在刷新...");
            break;
        }
    }

    /**
     * Sets the refresh listener, which is called on every switch to refreshing.
     */
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public static interface RefreshListener {
        public void onRefresh();
    }

    /**
     * Meant to end a refresh: the state returns to DONE and the header is hidden again.
     */
    public void finishRefresh() {
        state = STATE_DONE;
        updateHeader();
    }
    
    public void resetHeader(){
    	state = STATE_DONE;
    	updateHeader();
    }

    /**
     * Without a listener, switching to refreshing only changes the header.
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * A positive layout width or height is used exactly. Otherwise that dimension is measured
     * without a bound, so the header takes its natural size.
     */
    private void measureHeader(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(-1, -2);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
    
	public void setScrollOffset(int offset) {
		
	}
}
