/*
 * A ListView that keeps the nearest row of one chosen class pinned at the top. onScroll finds the
 * first visible row whose item class equals itemClass and snapshots it into a bitmap cache keyed
 * by its position as a string. dispatchDraw then paints the matching cached bitmap over the list
 * at headerOffset. cachedKeys records the order in which snapshots were taken, so findCurrentKey
 * can step back to the previously pinned row while a newer one is still below the top. Touch-downs
 * on the painted bitmap are consumed and reported to OnCellClickListener instead of reaching the
 * list.
 */
package com.soltavia.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UITableView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Keys are adapter positions written as decimal strings and are parsed back with
	 * Integer.parseInt when a click is reported.
	 */
	private TreeMap<String, Bitmap> bitmapCache;// 缓存的单元bitmap
	private List<String> cachedKeys; // 已经缓存的key的顺序,用于清理缓存
	private int firstVisibleIndex; // 当前置顶单元的下标
	private View stickyView; // 当前置顶的视图
	private Paint paint; // 画笔
	private static final int OPAQUE_ALPHA = 255; // 不透明度
	private OnScrollListener scrollListener; // list的scrolllistener
	int headerOffset = 0; // 置顶的顶部偏移,可能有顶部titlebar的高度
	/**
	 * Recomputed on each draw, it goes negative while the next pinned row pushes the current
	 * bitmap up, and the touch test reuses it.
	 */
	int pinnedOffset; // 置顶bitmap的纵向偏移
	/**
	 * A row is pinned only when its item's exact runtime class equals this one, because == does
	 * not match subclasses.
	 */
	private Class<?> itemClass = null; // 单元对应的类
	private OnCellClickListener clickListener = null;

	@Override
	public void setOnScrollListener(OnScrollListener l) {// 重写,避免重复设置
		// Stores the caller's listener instead of replacing the list's own registration, so
		// onScroll keeps running and forwards each call.
		scrollListener = l;
	}

	public void setHeaderOffset(int headerOffset) {
		this.headerOffset = headerOffset;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 只处理按下事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& clickListener != null) {
			// A tap inside the pinned bitmap is consumed and reported with the cached position.
			// The bitmap covers x in [0, w] and y in [headerOffset + pinnedOffset, h + headerOffset + pinnedOffset].
			if (isPastHeaders()) { // 如果有head头在跨过他们了
				float x = ev.getX(), y = ev.getY();
				int touchX = (int) x, touchY = (int) y;
				if (cachedKeys.size() >= 1) { // cache中至少得有一个啊
					String currentKey = findCurrentKey();
					Bitmap bitmap = bitmapCache.get(currentKey); // 当前视野内的bitmap
					if (bitmap != null) {
						float w = bitmap.getWidth(), h = bitmap.getHeight();
						// 点在控件外,忽略
						if (!(touchX < 0 || touchX > w || touchY < headerOffset + pinnedOffset || touchY > (h + headerOffset + pinnedOffset))) {
							// 响应点击事件
							int position = Integer.parseInt(currentKey);
							clickListener.onCellClick(position, touchX, touchY);
							return true;
						}
					}
				}
			}
		}
		boolean flag = false;
		try {
			// Exceptions from the list's own dispatch are printed, and the event is then reported
			// as unhandled.
			flag = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		this.clickListener = listener;
	}

	public void setItemClass(Class<?> itemClass) {
		this.itemClass = itemClass;
	}

	public UITableView(Context context) {
		super(context);
		init(context);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UITableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		firstVisibleIndex = 0;
		bitmapCache = new TreeMap<String, Bitmap>();
		cachedKeys = new ArrayList<String>();
		paint = new Paint();
		super.setVerticalFadingEdgeEnabled(false);
		// Calls the superclass setter because this class's override only stores the listener.
		super.setOnScrollListener(this);
	}

	/**
	 * 是否已经到达可以黏贴的单元范围了,不能黏贴头单元
	 * 
	 */
	private boolean isPastHeaders() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
			if (headerAdapter != null) {
				int headerNumber = headerAdapter.getHeadersCount();
				// While any header row is the first visible position, nothing is pinned or
				// intercepted.
				if (getFirstVisiblePosition() < headerNumber) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 找到当前视野内对应的置顶单元,用来处理点击事件
	 */
	private String findCurrentKey(){		
		// Compares the row at the top with the last pinned position. For example, with pinned row
		// 7, a top row of 4 uses the key cached just before 7, a top row of 7 uses 7 itself, and a
		// top row of 9 uses 7 only when 7 is the newest cached key. In any other case an empty key
		// is returned.
		int position = getPositionForView(getChildAt(0));
		String curFirstNo = "" + firstVisibleIndex;
		String currentKey = "";
		if (position < firstVisibleIndex) {// 取前一个缓存的单元
			if (cachedKeys.contains(curFirstNo)
					&& cachedKeys.indexOf(curFirstNo) > 0) {
				currentKey = cachedKeys.get(cachedKeys.indexOf(curFirstNo) - 1);
			}
		} else if (position == firstVisibleIndex) {// 已经生成出当前处于最上方视野中单元的bitmap了
			if (cachedKeys.indexOf(curFirstNo) >= 0)
				currentKey = cachedKeys.get(cachedKeys.indexOf(curFirstNo));
		} else if (position > firstVisibleIndex) {
			if (!cachedKeys.isEmpty()
					&& cachedKeys.indexOf(curFirstNo) == cachedKeys.size() - 1) {
				// 最后缓存的一项是当前置顶项
				currentKey = cachedKeys.get(cachedKeys.size() - 1);
			}
		}
		return currentKey;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children draw first, so the pinned bitmap is painted over them.
		super.dispatchDraw(canvas);
		if (stickyView != null) {
			canvas.save();
			if (isPastHeaders() && getChildCount() != 0
					&& cachedKeys.size() != 0) {
				int position = getPositionForView(this.getChildAt(0));
				// 目前处于第一个位置的单元的bitmap
				String currentKey = findCurrentKey();
				String curFirstNo = "" + firstVisibleIndex;
				pinnedOffset = 0;
				paint.setAlpha(OPAQUE_ALPHA);
				if (position < firstVisibleIndex) {// 下一个置顶单元正在把当前的推上去
					if (headerOffset == 0
							&& stickyView.getTop() <= stickyView.getHeight()) {
						pinnedOffset -= stickyView.getHeight()
								- stickyView.getTop();
					}
				} else if (position == firstVisibleIndex) {// 已经生成出当前处于最上方视野中单元的bitmap了
					if (cachedKeys.indexOf(curFirstNo) >= 0)
						pinnedOffset = 0;
				} else if (position > firstVisibleIndex) {
					if (!cachedKeys.isEmpty()
							&& cachedKeys.indexOf(curFirstNo) == cachedKeys
									.size() - 1) {
						// 最后缓存的一项是当前置顶项
						pinnedOffset = 0;
					}
				}
				if (bitmapCache.get(currentKey) != null) {
					int width = bitmapCache.get(currentKey).getWidth();
					int height = bitmapCache.get(currentKey).getHeight();
					// The bitmap is drawn at its own size at the left edge, starting at
					// headerOffset + pinnedOffset.
					Rect dst = new Rect(0, headerOffset + pinnedOffset, width,
							height + headerOffset + pinnedOffset);
					canvas.drawBitmap(bitmapCache.get(currentKey), null, dst,
							paint);
				}
				canvas.restore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stays at MAX_VALUE when no visible row matches, so the trim below never fires.
		int firstKey = Integer.MAX_VALUE;// 声明一个第一个展示的关键字下标，并且设置对大值
		// Only the first matching visible row is snapshotted and made sticky, because the loop
		// breaks after it.
		for (int i = 0; i < visibleItemCount; i++) {
			Object obj = getAdapter().getItem(firstVisibleItem + i);
			if (obj != null) {
				Class<?> objCls = obj.getClass();
				if (objCls != null && objCls == itemClass) {// 找到第一个要生成cache的单元
					firstKey = firstVisibleItem + i;
					String curFirstNo = "" + (firstVisibleItem + i);
					// 缓存有了,就不创建了
					if (bitmapCache.get(curFirstNo) == null) {
						// The drawing cache is enabled only around the copy and is disabled again
						// afterwards.
						getChildAt(i).setDrawingCacheEnabled(true);
						if (getChildAt(i).getDrawingCache() != null) {// drawingcache可能为null
							Bitmap bmp = null;
							try {
								Log.i("createBitmap 1", System.currentTimeMillis()+"");
								bmp = Bitmap.createBitmap(getChildAt(i).getDrawingCache());// 生成bitmap
								Log.i("createBitmap 2", System.currentTimeMillis()+"");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bmp != null && !bmp.isRecycled()) {
								bitmapCache.put("" + (firstVisibleItem + i), bmp);
								if (!cachedKeys.contains("" + (firstVisibleItem + i)))
									cachedKeys.add("" + (firstVisibleItem + i));
							}
						}
						getChildAt(i).setDrawingCacheEnabled(false);
					}
					// This is set even when the snapshot failed, so firstVisibleIndex can name a
					// position that has no bitmap.
					firstVisibleIndex = firstVisibleItem + i;
					stickyView = getChildAt(i);
					break;
				}
			}
		}
		if (cachedKeys.size() > 1) {// 缓存多于一个时,清理位于当前置顶单元之后的最后一个缓存
			String lastFirstKey = cachedKeys.get(cachedKeys.size() - 1);
			// When scrolling up, the first matching row comes before the newest key, so that
			// newest snapshot is dropped. For example, keys [3, 9] with a first match of 3 remove
			// 9.
			if (firstKey < Integer.parseInt(lastFirstKey)) {// 向上滑动时的处理
				bitmapCache.remove(lastFirstKey);
				cachedKeys.remove(lastFirstKey);
			}
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * 移除某个单元的cache
	 */
	public void removeCachedBitmap(int position) {
		// Does nothing while one key or none is cached, so the last remaining snapshot is never
		// removed this way.
		if (cachedKeys.size() > 1) {
			String key = Integer.toString(position);
			bitmapCache.remove(key);
			cachedKeys.remove(key);
		}
	}

	/**
	 * 清理bitmap的cache
	 */
	public void clearCache() {
		if (cachedKeys.size() > 0) {
			bitmapCache.clear();
			cachedKeys.clear();
		}
	}

	/*
	 * 点击Item监听器
	 */
	public interface OnCellClickListener {
		/**
		 * position is the adapter position parsed from the cache key, and touchX and touchY are in
		 * this view's coordinates.
		 */
		public void onCellClick(int position, int touchX, int touchY);
	}
}
