/*
 * Shows a list of choices in a focusable popup below an anchor view and reports the picked item to
 * a listener. Either constructor stores its inputs and calls init, which builds the popup once and
 * sizes the list from the adapter's count at that moment. show only displays it. Items come from a
 * string list wrapped in the inner adapter, or from an adapter the caller supplies.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

import java.util.ArrayList;

public class DropDownMenu
{
	private static final int DEFAULT_VISIBLE_ITEMS = 9;

	private PopupWindow pw;
	private Activity activity;
	private ArrayList<String> items;
	private OnItemPickedListener callback;
	private int maxVisibleItems;
	private BaseAdapter adapter;

	public DropDownMenu(Activity activity, ArrayList<String> menuItems, OnItemPickedListener callback)
	{
		this.activity = activity;
		this.items = menuItems;
		this.callback = callback;
		this.adapter = new MenuAdapter();
		this.init();
	}

	public DropDownMenu(Activity activity, BaseAdapter adapter, OnItemPickedListener callback)
	{
		this.activity = activity;
		this.callback = callback;
		this.adapter = adapter;
		this.init();
	}

	private void init()
	{
		// Row cap from screen space: the value getScreenHeightMinus returns for 60, divided by the
		// pixel size of 50 dp. For example, 1800 px over 150 px (at 3 px per dp) gives 12.
		maxVisibleItems = SoltaviaUtils.getScreenHeightMinus(activity, 60) / SoltaviaUtils.dpToPx(50);
		if(pw == null)
		{
			View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_drop_down_menu, null);
			// The count is read only here, so items added later don't resize the popup; the
			// fixed-height list scrolls instead. A 20-item adapter under a cap of 12 is sized for
			// 12 rows.
			int menuSize = this.adapter.getCount();
			if(menuSize > maxVisibleItems)
				menuSize = maxVisibleItems;

			ListView lv = (ListView) view.findViewById(R.id.listView);
			lv.setAdapter(this.adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
				{
					Object item = DropDownMenu.this.adapter.getItem(position);
					if(callback != null)
						callback.onItemPicked(item);
					// The callback runs before the popup closes, and a null callback still closes
					// it.
					pw.dismiss();
				}
			});
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lv.getLayoutParams();
			// Each row gets 40 dp, so 12 rows give dpToPx(480); the popup height below adds 15 dp
			// to that.
			ll.height = SoltaviaUtils.dpToPx(40 * menuSize);
			lv.setLayoutParams(ll);

			pw = new PopupWindow(view, SoltaviaUtils.dpToPx(180), SoltaviaUtils.dpToPx(40 * menuSize) + SoltaviaUtils.dpToPx(15));
			pw.setContentView(view);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.setOutsideTouchable(true);
			// A background drawable is set so that the outside-touch setting can dismiss the
			// popup.
			pw.setBackgroundDrawable(new BitmapDrawable());
		}
	}

	public void show(View view)
	{
		// The -12 offset is in pixels, so the popup rises slightly over the anchor's bottom edge.
		pw.showAsDropDown(view, 0, -12);
	}

	public class MenuAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			// Recycled rows reuse the TextView cached in their tag, so findViewById runs only for
			// newly inflated rows.
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.popupwindow_drop_down_menu_listarray, null);
				vh = new ViewHolder();
				vh.label = (TextView) convertView.findViewById(R.id.menu_item_text);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			String text = (String) this.getItem(position);
			vh.label.setText(text);
			return convertView;
		}
	}

	public interface OnItemPickedListener
	{
		public void onItemPicked(Object item);
	}

	public class ViewHolder
	{
		TextView label;
	}
}
