/*
 * Shows a horizontally scrolling strip of colored tabs, one per BookmarkItem, with a trailing add
 * tab, and keeps the item list in step with three parallel view lists (root layout, text, dot
 * image) that share its indexes. setItems stores the listener and loads the tones. updateItems,
 * addProject, moveProject and removeProject change the item list and then call updateViews to
 * grow, shrink and rebind the view pool, and project positions are written back through
 * JobManager. Selection is tracked by identity of the item tag, and a click selection plays one of
 * eight tones and centers the tab. Dragging plays a left or right sound once per drag, which is
 * re-armed when scrolling stops.
 */
package com.soltavia.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.base.AppSettings;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookmarkView extends HorizontalScrollView {

	/**
	 * Callbacks for tab clicks and long presses; count is the item list size minus two, and the
	 * add tab reports its marker string as the tag.
	 */
	public interface BookmarkListener {
		public void onItemSelected(Object itemTag, int count);

		public void onItemLongPressed(Object itemTag, int position, int count);
	}

	private LinearLayout contentLayout;
	/**
	 * Data behind the tabs; once updateViews has run, index i here matches index i in itemLayouts,
	 * itemTexts and itemImages.
	 */
	private LinkedList<BookmarkItem> items = new LinkedList<BookmarkItem>();
	private Context context;
	private LayoutInflater inflater;

	private int itemWidth = SoltaviaUtils.dpToPx(90.0F);
	private int itemHeight = SoltaviaUtils.dpToPx(50.0F);
	/**
	 * Tag of the selected tab, compared with == everywhere, so it must be the very object stored
	 * in an item or layout tag.
	 */
	private Object selectedTag = null;
	private BookmarkListener listener;
	/**
	 * Maps keys 0 to 7 to the eight tab tones, and -1 and -2 to the left and right scroll sounds;
	 * filled by loadSounds.
	 */
	private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	private SoundPool soundPool;
	private LinkedList<RelativeLayout> itemLayouts = new LinkedList<RelativeLayout>();
	private LinkedList<TextView> itemTexts = new LinkedList<TextView>();
	private LinkedList<ImageView> itemImages = new LinkedList<ImageView>();
	private static final int MAX_SOUND_INDEX = 8;
	/**
	 * Color of the selected tab, updated whenever a selected tab is painted.
	 */
	private int selectedColor = 0xFF8D7623;
	/**
	 * True while a programmatic smooth scroll runs, so onScrollChanged neither records the
	 * position nor plays direction sounds.
	 */
	private boolean ignoreScroll = false;
	private int scrollPosition;
	/**
	 * Each flag lets its direction sound play once per drag; scrolling the other way clears it,
	 * and so does scrollHandler when scrolling stops.
	 */
	private boolean rightSoundPlayed = false;
	private boolean leftSoundPlayed = false;

	@SuppressLint("NewApi")
	public BookmarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context must be an Activity, since its inflater is taken here; setLevelImage further
		// casts it to HomeTaskActivity.
		inflater = ((Activity) this.context).getLayoutInflater();

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
	}

	/**
	 * Replaces the item list and listener and loads the tones; this must run before any sound
	 * plays, since playSound and playDirectionSound use the SoundPool created here.
	 */
	public void setItems(ArrayList<BookmarkItem> items, BookmarkListener listener) {
		this.listener = listener;

		this.items.clear();
		itemLayouts.clear();
		itemTexts.clear();
		itemImages.clear();

		if (items != null) {
			this.items.addAll(items);
		}
		initContentLayout();
		loadSounds();
	}

	public void updateItems(ArrayList<BookmarkItem> items) {
		boolean needUpdate = false;
		// The stored list holds the add tab, so a new list one shorter is taken as the same set of
		// items, and only a higher largest modify version then triggers a rebuild. Example: stored
		// 4 (3 plus add) with max 5 and new 3 with max 6 rebuilds; new max 5 changes nothing. Any
		// other size always rebuilds.
		if (this.items.size() - 1 == items.size()) {
			long currentMaxModifyVersion = 0;
			for (BookmarkItem item : this.items) {
				if (item.getTag() instanceof ProjectDetailContent) {
					// An unparsable version counts as 0.
					long modifyVersion = SoltaviaUtils.parseLongOrDefault(((ProjectDetailContent) item.getTag()).getModify_version(), 0L);
					if (modifyVersion > currentMaxModifyVersion) {
						currentMaxModifyVersion = modifyVersion;
					}
				}
			}
			long newMaxModifyVersion = 0;
			for (BookmarkItem item : items) {
				if (item.getTag() instanceof ProjectDetailContent) {
					long modifyVersion = SoltaviaUtils.parseLongOrDefault(((ProjectDetailContent) item.getTag()).getModify_version(), 0L);
					if (modifyVersion > newMaxModifyVersion) {
						newMaxModifyVersion = modifyVersion;
					}
				}
			}
			if (newMaxModifyVersion > currentMaxModifyVersion) {
				needUpdate = true;
			}
		} else {
			needUpdate = true;
		}

		if (needUpdate) {
			this.items.clear();
			this.items.addAll(items);

			// The add tab is appended last, after the given items.
			addAddItem();

			// After a rebuild the first item becomes selected and the strip scrolls back to it,
			// without playing a tone.
			selectedTag = this.items.get(0).getTag();
			updateViews();
			updateImages();
			if (listener != null) {
				listener.onItemSelected(selectedTag, this.items.size() - 2);
			}
			scrollToItem(0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!ignoreScroll) {
			scrollPosition = l;

			System.out.println("oldl= " + oldl + "   l= " + l);
			// scrollX fell by more than 10 px, so the content moves right; the right sound plays
			// once until the direction flips or scrolling stops. Steps of 10 px or less play
			// nothing.
			if (oldl - l > 10) {
				// right
				leftSoundPlayed = false;
				if (!rightSoundPlayed) {
					rightSoundPlayed = true;
					playDirectionSound(false);
					System.out.println("play right");
				}
			} else if (oldl - l < -10) {
				// left
				rightSoundPlayed = false;
				if (!leftSoundPlayed) {
					leftSoundPlayed = true;
					playDirectionSound(true);
					System.out.println("play left");
				}
			}

		}
	}

	public int getTranslucentColor() {
		// Keeps the RGB of the selected color and sets alpha to 0x4C, e.g. 0xFF8D7623 becomes
		// 0x4C8D7623.
		return (selectedColor & 0xFFFFFF) | 0x4C000000;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	private void initContentLayout() {
		// Each call adds a new LinearLayout as the scroll view's child; it holds the tab views in
		// a row.
		contentLayout = new LinearLayout(context);
		addView(contentLayout);
		ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		contentLayout.setLayoutParams(layoutParams);
	}

	private void addAddItem() {
		// The add tab is recognised later only by its marker string tag.
		BookmarkItem item = new BookmarkItem();
		item.setColor(0xFF123456);
		item.setTitle("+");
		item.setTag("BOOK_MARK_TYPE_ADD");

		items.add(item);
	}

	private int indexOfItem(BookmarkItem bookmarkItem) {
		return items.indexOf(bookmarkItem);
	}

	public String getSelectedId() {
		if (selectedTag instanceof ProjectDetailContent) {
			return ((ProjectDetailContent) selectedTag).getId();
		}
		// Marker tabs, or a selection that is not a project, give an empty string.
		return "";
	}

	/**
	 * Paints the tab whose layout tag is identical to selectedTag as filled (item color
	 * background, white text) and all others as outlined, then plays that tab's tone and centers
	 * it. If no tab matches, index stays 0, so the first tone plays and the strip scrolls to the
	 * start.
	 */
	public void refreshSelection() {
		int index = 0;
		for (int i = 0; i < itemLayouts.size(); i++) {
			if (itemLayouts.get(i).getTag() == selectedTag) {
				itemTexts.get(i).setBackgroundColor(items.get(i).getColor());
				itemTexts.get(i).setTextColor(Color.WHITE);
				selectedColor = items.get(i).getColor();
				index = i;
			} else {
				itemTexts.get(i).setBackgroundColor(Color.WHITE);
				itemTexts.get(i).setTextColor(items.get(i).getColor());
			}
		}

		playSound(index);
		scrollToItem(index);
	}

	/**
	 * Plays the selected item's tone. It does not scroll.
	 */
	public void playSelectedSound() {
		for (int i = 0; i < itemLayouts.size(); i++) {
			RelativeLayout itemLayout = itemLayouts.get(i);

			if (itemLayout.getTag() == selectedTag) {
				playSound(i);
				break;
			}
		}
	}

	/**
	 * Centers tab index on screen with x = (index + 0.5) * itemWidth - screenWidth / 2. Example:
	 * itemWidth 270 px, screen 1080 px, index 3 gives 945 - 540 = 405. Scroll events are ignored
	 * for 200 ms, so the animated scroll plays no direction sound.
	 */
	private void scrollToItem(int index) {
		ignoreScroll = true;
		smoothScrollTo((int) ((index + 0.5) * itemWidth - SoltaviaUtils.getScreenWidthMinus(context, 0) * 0.5), 0);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				ignoreScroll = false;
			}
		}, 200);
	}

	/**
	 * Writes each project's list position into it and saves it through JobManager, only for
	 * projects whose stored index differs; marker items are skipped but still take up positions.
	 */
	private void saveIndexes() {
		for (int i = 0; i < items.size(); i++) {
			BookmarkItem item = items.get(i);
			if (item.getTag() instanceof ProjectDetailContent) {
				ProjectDetailContent projectDetailContent = (ProjectDetailContent) item.getTag();
				if (projectDetailContent.getIndex() != i) {
					projectDetailContent.setIndex(i);
					JobManager.getInstance().updateProject(projectDetailContent);
				}
			}
		}
	}

	/**
	 * First resizes the view pool to items.size(): missing views are appended at the end and
	 * surplus ones are removed from the front. Then the views at i are bound to the item at i, so
	 * the item list and view lists have the same length after this call.
	 */
	private void updateViews() {
		int diff = items.size() - itemLayouts.size();
		if (diff > 0) {
			for (int i = 0; i < diff; i++) {
				addItemView();
			}
		} else if (diff < 0) {
			for (int i = 0; i < -diff; i++) {
				View view = itemLayouts.get(0);
				itemLayouts.remove(0);
				itemTexts.remove(0);
				itemImages.remove(0);
				contentLayout.removeView(view);
			}
		}
		for (int i = 0; i < items.size(); i++) {
			final BookmarkItem item = items.get(i);

			final TextView itemText = itemTexts.get(i);
			final RelativeLayout itemLayout = itemLayouts.get(i);

			itemText.setText(item.getTitle());
			itemText.setTextColor(item.getColor());
			itemText.setBackgroundColor(Color.WHITE);

			boolean isAllItem = false;
			boolean isAddItem = false;
			// A String tag other than the add marker is treated as the all tab, which gets a click
			// handler but no long press.
			if (item.getTag() instanceof String) {
				if (item.getTag().equals("BOOK_MARK_TYPE_ADD")) {
					isAddItem = true;
				} else {
					isAllItem = true;
				}
			}

			// Project and all tabs get 16 dip text, click handling and the item tag on their
			// layout, which refreshSelection, updateProject and removeProject use to find them.
			if (!isAddItem && item != itemLayout.getTag()) {
				itemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				itemLayout.setTag(item.getTag());

				itemLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click on a different tab selects it and notifies the listener; a click
						// on the selected tab only replays its tone.
						if (selectedTag != item.getTag()) {
							selectedTag = item.getTag();
							refreshSelection();
							if (listener != null) {
								listener.onItemSelected(item.getTag(), items.size() - 2);
							}
						} else {
							playSelectedSound();
						}
					}
				});

				if (isAllItem) {
					itemLayout.setOnLongClickListener(null);
				} else {
					itemLayout.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (listener != null) {
								listener.onItemLongPressed(item.getTag(), indexOfItem(item), items.size() - 2);
							}
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
				lp.width = itemWidth;
				lp.height = itemHeight;
				if (selectedTag == item.getTag()) {
					itemText.setBackgroundColor(items.get(i).getColor());
					itemText.setTextColor(Color.WHITE);
					selectedColor = items.get(i).getColor();
				} else {
					itemText.setBackgroundColor(Color.WHITE);
					itemText.setTextColor(items.get(i).getColor());
				}

				itemLayout.setLayoutParams(lp);
			} else if (isAddItem) {
				itemLayout.setTag(item.getTag());
				itemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				itemLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemSelected("BOOK_MARK_TYPE_ADD", items.size() - 2);
						}
					}
				});

				itemLayout.setOnLongClickListener(null);

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
				// The add tab fills the remaining screen width, but is never narrower than one
				// tab. Example: screen 1080, itemWidth 270, 3 items gives 1080 - 540 = 540; with 5
				// items the rest is 0, so it stays 270.
				int restWidth = SoltaviaUtils.getScreenWidthMinus(context, 0) - (items.size() - 1) * itemWidth;
				if (restWidth >= itemWidth) {
					lp.width = restWidth;
				} else {
					lp.width = itemWidth;
				}
				lp.height = itemHeight;
				itemLayout.setLayoutParams(lp);
			}

		}
	}

	/**
	 * Sets each tab's dot image from its job count: the all tab counts with an empty project id
	 * and the add tab hides it. Any non-String tag is cast to ProjectDetailContent, and itemImages
	 * must be at least as long as items, so call this after updateViews.
	 */
	public void updateImages() {
		for (int i = 0; i < items.size(); i++) {
			BookmarkItem item = items.get(i);
			ImageView itemImage = itemImages.get(i);
			if (item.getTag() instanceof String) {
				if (item.getTag().equals("BOOK_MARK_TYPE_ALL")) {
					setLevelImage(itemImage, "");
				} else {
					itemImage.setVisibility(INVISIBLE);
				}
			} else {
				setLevelImage(itemImage, ((ProjectDetailContent) item.getTag()).getId());
			}
		}
	}

	private void setLevelImage(ImageView itemImage, String id) {
		// The job count picks the image: 0 hides it, 1 to 4 use w1 to w4, and anything above 4
		// uses w5.
		int jobCount = ((HomeTaskActivity) context).countJobsInProject(id);
		if (jobCount == 0) {
			itemImage.setVisibility(INVISIBLE);
		} else {
			itemImage.setVisibility(VISIBLE);
			if (jobCount == 1) {
				itemImage.setImageResource(R.drawable.w1);
			} else if (jobCount == 2) {
				itemImage.setImageResource(R.drawable.w2);
			} else if (jobCount == 3) {
				itemImage.setImageResource(R.drawable.w3);
			} else if (jobCount == 4) {
				itemImage.setImageResource(R.drawable.w4);
			} else if (jobCount > 4) {
				itemImage.setImageResource(R.drawable.w5);
			}
		}
	}

	private void addItemView() {
		// Inflated without a parent; only the mark_root layout is added to the row, sized as one
		// tab, and it and its text and image are appended to the parallel lists.
		View itemView = inflater.inflate(R.layout.item_mark_view, null);
		RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.mark_root);
		TextView itemText = (TextView) itemView.findViewById(R.id.mark_text);
		ImageView itemImage = (ImageView) itemView.findViewById(R.id.mark_point);
		contentLayout.addView(itemLayout, new LinearLayout.LayoutParams(itemWidth, itemHeight));

		itemLayouts.add(itemLayout);
		itemTexts.add(itemText);
		itemImages.add(itemImage);
	}

	/**
	 * Registers the project with JobManager, inserts its tab at index, adds one view so the pool
	 * grows, renumbers saved positions and rebinds. index must lie within 0..items.size().
	 */
	public void addProject(ProjectDetailContent projectDetailContent, int index) {
		JobManager.getInstance().addProject(projectDetailContent);

		BookmarkItem item = new BookmarkItem();
		item.setTag(projectDetailContent);
		item.setColor(projectDetailContent.getColor());
		item.setTitle(projectDetailContent.getProject_title());

		items.add(index, item);
		addItemView();
		saveIndexes();
		updateViews();
		scrollToItem(index);
	}

	public void updateProject(ProjectDetailContent projectDetailContent) {

		// Finds the tab by identity of its layout tag, repaints it in the project's current title
		// and color and copies them into the item; the project is saved even when no tab matches.
		for (int i = 0; i < itemLayouts.size(); i++) {
			if (itemLayouts.get(i).getTag() == projectDetailContent) {
				final TextView itemText = itemTexts.get(i);
				final RelativeLayout itemLayout = itemLayouts.get(i);
				itemText.setText(projectDetailContent.getProject_title());
				if (projectDetailContent == selectedTag) {
					itemText.setTextColor(Color.WHITE);
					itemText.setBackgroundColor(projectDetailContent.getColor());
				} else {
					itemText.setTextColor(projectDetailContent.getColor());
					itemText.setBackgroundColor(Color.WHITE);
				}

				items.get(i).setColor(projectDetailContent.getColor());
				items.get(i).setTitle(projectDetailContent.getProject_title());
				items.get(i).setTag(projectDetailContent);

				if (selectedTag == projectDetailContent) {
					selectedColor = projectDetailContent.getColor();
				}
				break;
			}
		}

		JobManager.getInstance().updateProject(projectDetailContent);
	}

	/**
	 * newIndex counts positions after removal: moving A to 2 in [A, B, C] gives [B, C, A]. An
	 * unknown project changes nothing.
	 */
	public void moveProject(ProjectDetailContent projectDetailContent, int newIndex) {
		for (int i = 0; i < items.size(); i++) {
			BookmarkItem bookmarkItem = items.get(i);
			if (bookmarkItem.getTag() == projectDetailContent) {
				items.remove(i);
				items.add(newIndex, bookmarkItem);
				saveIndexes();
				updateViews();
				updateImages();
				scrollToItem(newIndex);
				break;
			}
		}
	}

	public void removeProject(ProjectDetailContent projectDetailContent) {

		// Removes the first item with this tag, then its view by layout tag.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTag() == projectDetailContent) {
				items.remove(i);
				break;
			}
		}

		for (int i = 0; i < itemLayouts.size(); i++) {
			RelativeLayout itemLayout = itemLayouts.get(i);
			if (itemLayout.getTag() == projectDetailContent) {

				itemLayouts.remove(i);
				itemTexts.remove(i);
				itemImages.remove(i);
				contentLayout.removeView(itemLayout);

				// Losing the selected tab moves the selection to the first item and notifies the
				// listener.
				if (itemLayout.getTag() == selectedTag) {
					selectedTag = items.get(0).getTag();
					if (listener != null) {
						listener.onItemSelected(selectedTag, items.size() - 2);
					}
					scrollToItem(0);
				}
				break;
			}
		}

		// The deletion is saved, the remaining positions renumbered and the views rebound even if
		// the project had no tab.
		JobManager.getInstance().deleteProject(projectDetailContent);
		saveIndexes();
		updateViews();
		updateImages();
	}

	private void playSound(int itemIndex) {
		if (AppSettings.isOperateSoundEnabled()) {
			// Tab indexes wrap over the eight tones: index 9 uses key 1.
			soundPool.play(soundIds.get(itemIndex % MAX_SOUND_INDEX), 1, 1, 0, 0, 1);
		}
	}

	private void playDirectionSound(boolean left) {
		if (AppSettings.isOperateSoundEnabled()) {
			if (left) {
				soundPool.play(soundIds.get(-1), 1, 1, 0, 0, 1);
			} else {
				soundPool.play(soundIds.get(-2), 1, 1, 0, 0, 1);
			}
		}
	}

	private void loadSounds() {
		// Up to 10 sounds at once on the system stream; each load returns an id stored under its
		// key.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundIds.put(0, soundPool.load(context, R.raw.s1, 1));
		soundIds.put(1, soundPool.load(context, R.raw.s2, 1));
		soundIds.put(2, soundPool.load(context, R.raw.s3, 1));
		soundIds.put(3, soundPool.load(context, R.raw.s4, 1));
		soundIds.put(4, soundPool.load(context, R.raw.s5, 1));
		soundIds.put(5, soundPool.load(context, R.raw.s6, 1));
		soundIds.put(6, soundPool.load(context, R.raw.s7, 1));
		soundIds.put(7, soundPool.load(context, R.raw.s8, 1));

		soundIds.put(-1, soundPool.load(context, R.raw.left, 1));
		soundIds.put(-2, soundPool.load(context, R.raw.right, 1));
	}

	/**
	 * Plain holder for one tab's color, title and tag.
	 */
	public static class BookmarkItem {

		private int color;
		private String title;
		private Object tag;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Holds either a ProjectDetailContent or a marker string.
		 */
		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}
	}

	/**
	 * Polls for the end of a scroll: each message carries the scroll position from 200 ms earlier.
	 * If it still differs from scrollPosition the check is posted again; otherwise scrolling has
	 * stopped and both direction flags reset.
	 */
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what != scrollPosition) {
				Message message = obtainMessage();
				message.what = scrollPosition;
				scrollHandler.sendMessageDelayed(message, 200);
				System.out.println("no stop");
			} else {
				System.out.println("stop" + scrollPosition);
				rightSoundPlayed = false;
				leftSoundPlayed = false;
			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Lifting the finger starts the stop check, so a fling finishes before the direction
		// sounds are re-armed.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			Message message = scrollHandler.obtainMessage();
			message.what = scrollPosition;
			scrollHandler.sendMessageDelayed(message, 200);
			System.out.println("ACTION_UP " + scrollPosition);
		}
		return super.onTouchEvent(ev);
	}
}
