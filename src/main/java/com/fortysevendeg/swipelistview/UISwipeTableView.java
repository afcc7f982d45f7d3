/*
 * A swipe list that keeps a "sticky" copy of the current section header drawn over its top edge.
 * As the list scrolls, the first visible row whose item's class is exactly itemClass is captured
 * into a bitmap cache keyed by its position. The key is also appended to headerKeys. After the
 * children are drawn, dispatchDraw picks a cached bitmap and paints it at topOffset + stickyY.
 * dispatchTouchEvent routes taps on that painted area to a HeaderClickListener. The view is its
 * own scroll listener, so a subclass that overrides onScroll must call super to keep the cache
 * filled.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UISwipeTableView extends SwipeListView implements AbsListView.OnScrollListener {
    private static final int ALPHA_MAX = 255;
    /**
     * The row view last found as a header in onScroll; nothing sticky is drawn until it is set.
     */
    private View headerView;

    int topOffset = 0; // vertical offset added when drawing the sticky header
    private Paint paint;

    public void setTopOffset(int offset) {
    	topOffset = offset;
    }
    
    public UISwipeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISwipeTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Receives the header's adapter position, parsed from its cache key, along with the touch
     * coordinates.
     */
    static public interface HeaderClickListener {
    	void onHeaderClick(int position, int x, int y);
    }
    
    public void setHeaderClickListener(HeaderClickListener l) {
    	headerClickListener = l;
    }
    
    private HeaderClickListener headerClickListener = null;
    
    

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a down event past the list headers, a tap inside the most recently added cached
		// bitmap, at topOffset + stickyY, goes to headerClickListener. The event is then consumed.
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			if (headerClickListener != null && isPastHeaders()){
					float x = ev.getX();
					float y = ev.getY();
					int mx = (int)x;
					int my = (int)y;
					
						if (headerKeys.size() >= 1){
							String key = headerKeys.get(headerKeys.size() - 1);
							Bitmap bitmap = bitmapCache.get(key);
							if (bitmap != null) {
								float right = bitmap.getWidth();
								float bottom = bitmap.getHeight();
								
								// With a 480x60 bitmap, topOffset 0 and stickyY 0, a down event at
								// x 0 to 480 and y 0 to 60 counts as a header tap.
								if (mx >= 0 && mx <= right && my >= topOffset + stickyY && my <= bottom + topOffset + stickyY) {
									int position = Integer.parseInt(key);
									headerClickListener.onHeaderClick(position, mx, my);
									return true;
								}
							}
						}
					} 
			}
			
			// An exception thrown by normal dispatch is printed and the event is reported as not
			// handled.
			boolean ret;
			try {
				ret = super.dispatchTouchEvent(ev);
			} catch (Exception ex) {
				ex.printStackTrace();
				ret = false;
			}
			return ret;
    }

    /**
     * Vertical shift of the sticky bitmap, recomputed on each draw; it goes negative as the
     * previous header is pushed up, and the hit test reuses it.
     */
    int stickyY;

    /**
     * Only items whose runtime class equals this exact class become headers, so subclasses do not
     * match; while it is null, no row is cached.
     */
    public void setItemClass(Class<?> itemClass) {
        this.itemClass = itemClass;
    }
    private Class<?> itemClass = null;

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        headerPosition = 0;
        bitmapCache = new TreeMap<String, Bitmap>();
        headerKeys = new ArrayList<String>();
        paint = new Paint();
        setVerticalFadingEdgeEnabled(false);
        // The list listens to its own scroll events, and a different listener set later would
        // replace it and stop the caching.
        setOnScrollListener(this);
    }

    /**
     * Returns false while any list header view, such as a pull header, is still the first visible
     * row; with an adapter that has no headers it returns true.
     */
    private boolean isPastHeaders() {
        final ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            if (headerAdapter != null) {
                final int headerCount = headerAdapter.getHeadersCount();
                if (getFirstVisiblePosition() < headerCount)
                    return false;
            }
        }

        return true;
    }

    /**
     * Adapter position of the first header row seen in the latest onScroll pass.
     */
    private int headerPosition;

   
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The sticky bitmap is painted after the children, so it sits on top of them.
        super.dispatchDraw(canvas);
        if (null != headerView) {
            canvas.save();
            if (isPastHeaders() && getChildCount() != 0 && headerKeys.size() != 0) {

                int position = getPositionForView(getChildAt(0));
                String tempHeaderKey = "";
                String currentHeaderKey = "" + headerPosition;
                stickyY = 0;
                paint.setAlpha(ALPHA_MAX);
                // Above the current header, the previous section's bitmap is drawn. If
                // headerView's top is 20 and its height 60, stickyY becomes -40, so the bitmap's
                // bottom edge meets the row at y 20.
                if (position < headerPosition) {
                    if (headerKeys.contains(currentHeaderKey) && headerKeys.indexOf(currentHeaderKey) > 0) {
                        tempHeaderKey = headerKeys.get(headerKeys.indexOf(currentHeaderKey) - 1); // Take previous
                    } else if (headerKeys.size() == 0) {
                        tempHeaderKey = headerKeys.get(0);
                    }
                    if (topOffset == 0 && headerView.getTop() <= headerView.getHeight()) {
                        stickyY -= headerView.getHeight() - headerView.getTop();
                    }
                } else if (position == headerPosition) {
                    if (!headerKeys.contains(currentHeaderKey)) {

                    } else {
                        tempHeaderKey = headerKeys.get(headerKeys.indexOf(currentHeaderKey));
                        stickyY = 0;
                    }

                } else if (position > headerPosition){
                    if (headerKeys.isEmpty()) {

                    } else if (headerKeys.indexOf(currentHeaderKey) == headerKeys.size() - 1) {
                        // is the biggest
                    	tempHeaderKey = headerKeys.get(headerKeys.size() - 1);
                        stickyY = 0;
                    }
                }

                if (bitmapCache.get(tempHeaderKey) == null) {
                    // no cached bitmap for this key, nothing to draw
                } else {
                	
                    int w = bitmapCache.get(tempHeaderKey).getWidth();
                    int h = bitmapCache.get(tempHeaderKey).getHeight();                    
                    // The destination is the bitmap's own size, so it is drawn unscaled at the
                    // left edge.
                    Rect rect = new Rect(0, topOffset + stickyY, w, h + (topOffset + stickyY));
                    canvas.drawBitmap(bitmapCache.get(tempHeaderKey), null, rect, paint);
                }
                canvas.restore();
            }
        }
    }

    private TreeMap<String, Bitmap> bitmapCache; // cached header bitmaps keyed by list position
    /**
     * Cache keys in the order they were added; the last one is treated as the newest header.
     */
    private List<String> headerKeys;

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Find the first visible item of the header class and cache its bitmap
        int nextPosition = Integer.MAX_VALUE;
        for (int i = 0; i < visibleItemCount; i++) {
            // Visible rows are scanned from the top, and only the first row that matches becomes
            // the header.
            Object o = getAdapter().getItem(firstVisibleItem + i);
            if (o != null) {
                if (o.getClass() != null && o.getClass() == itemClass) {
                    nextPosition = firstVisibleItem + i;
                    // Each position is captured only once. The row's drawing cache is enabled just
                    // long enough to copy it with createBitmap before it is turned off again.
                    if (bitmapCache.get("" + (firstVisibleItem + i)) == null) {
                        getChildAt(i).setDrawingCacheEnabled(true);
                        if (getChildAt(i).getDrawingCache() != null) {
                            final Bitmap bitmap = Bitmap.createBitmap(getChildAt(i).getDrawingCache());
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmapCache.put("" + (firstVisibleItem + i), bitmap);
                                if (!headerKeys.contains("" + (firstVisibleItem + i)))
                                    headerKeys.add("" + (firstVisibleItem + i));
                            }
                        }
                        getChildAt(i).setDrawingCacheEnabled(false);
                    }
                    headerPosition = firstVisibleItem + i;
                    headerView = getChildAt(i);
                    break;
                }
            }
        }
        // Clear previous cache
        if (headerKeys.size()> 1){
        	String key = headerKeys.get(headerKeys.size() - 1);
            // Scrolling back up drops only the newest key. For keys ["3","12"] with the header at
            // 3 visible, 3 < 12, so "12" is removed. With no header visible, nextPosition stays
            // Integer.MAX_VALUE and nothing is removed.
            if (nextPosition < Integer.parseInt(key)){
            	// only remove the last header
                    bitmapCache.remove(key);
                    headerKeys.remove(key);
            }
        }
    }
    
    /**
     * Removes the key built from the position, but only while more than one key is cached.
     */
    public void removeHeaderAt(int position){
    	if (headerKeys.size() > 1){
        	String key = Integer.toString(position);
            bitmapCache.remove(key);
            headerKeys.remove(key);
    	}
    }

    /**
     * Empties the bitmap cache and the key list together, so no key is left without a bitmap.
     */
    public void clearHeaders() {
        if (headerKeys.size() > 0) {
            bitmapCache.clear();
            headerKeys.clear();
        }
    }
}
