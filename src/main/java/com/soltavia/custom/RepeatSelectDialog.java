/*
 * A centred dialog that lists six repeat options plus a cancel row. Tapping an option marks it,
 * reports its index 0–5 to the listener with a null dialog, logs an analytics event and closes 100
 * ms later. Cancel closes at once without calling the listener. showRepeat marks the current
 * choice before opening.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmevia.utility.AnalyticsHelper;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

public class RepeatSelectDialog extends Dialog
{
	Window window = null;
	Activity activity = null;
	RelativeLayout cancelLayout = null;

	private static final int REPEAT_COUNT = 6;

	RelativeLayout[] itemLayouts = new RelativeLayout[REPEAT_COUNT];
	ImageView[] itemImages = new ImageView[REPEAT_COUNT];
	/**
	 * This array runs parallel to itemImageIds: position i in both arrays is option i, which is
	 * the index the listener receives. Both arrays must hold REPEAT_COUNT entries.
	 */
	int[] itemIds = new int[] { R.id.repeat_everyday, R.id.repeat_workday, R.id.repeat_week, R.id.repeat_month, R.id.repeat_year, R.id.repeat_none };
	int[] itemImageIds = new int[] { R.id.repeat_everyday_img, R.id.repeat_workday_img, R.id.repeat_week_img, R.id.repeat_month_img, R.id.repeat_year_img, R.id.repeat_none_img };

	public Runnable dismissRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			dismiss();
		}
	};

	private DialogInterface.OnClickListener listener;

	public RepeatSelectDialog(Activity activity, DialogInterface.OnClickListener listener)
	{
		super(activity, R.style.dialog);
		this.listener = listener;
		this.activity = activity;
		setup();
	}

	public void setup()
	{
		setContentView(R.layout.dialog_repeat_select);
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = (int) (SoltaviaUtils.getScreenWidthMinus(activity, 0) * 0.9f);
		// Seven rows of 51 dp cover six options plus cancel; at 3 px per dp that is 153 × 7 = 1071
		// px.
		lp.height = SoltaviaUtils.dpToPx(51) * 7;
		window.setAttributes(lp);

		this.bindViews();

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	private void bindViews()
	{
		for(int i = 0; i < REPEAT_COUNT; i++)
		{
			itemLayouts[i] = (RelativeLayout) this.findViewById(itemIds[i]);
			itemImages[i] = (ImageView) this.findViewById(itemImageIds[i]);
			// The index is stored as the view's tag, so one listener shape serves every row and
			// reads the index back with an Integer cast.
			itemLayouts[i].setTag(i);
			itemLayouts[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int tag = (Integer) v.getTag();
					updateSelection(tag);
					if(listener != null)
					{
						listener.onClick(null, tag);
						AnalyticsHelper.onEvent(activity, "SET_TASK_REPEAT");
					}
					// The delay lets the new mark show before the dialog closes.
					v.postDelayed(dismissRunnable, 100);
				}
			});
		}
		// The cancel row is looked up with the flag_cancel id in this layout.
		cancelLayout = (RelativeLayout) this.findViewById(R.id.flag_cancel);
		cancelLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	public void showRepeat(int repeat)
	{
		updateSelection(repeat);
		this.show();
	}

	/**
	 * Exactly one image is checked for values 0–5; any other value leaves all of them unchecked.
	 */
	private void updateSelection(int selected)
	{
		for(int i = 0; i < REPEAT_COUNT; i++)
		{
			if(i == selected)
				itemImages[i].setImageResource(R.drawable.groups_radio_actived);
			else
				itemImages[i].setImageResource(R.drawable.groups_radio_disactive);
		}
	}
}
