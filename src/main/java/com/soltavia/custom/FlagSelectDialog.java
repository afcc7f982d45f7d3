/*
 * A centred dialog with three level rows and a cancel row. Picking a level marks its radio image,
 * reports index 0, 1 or 2 to the listener, logs an analytics event and closes 100 ms later. Cancel
 * reports 3 and closes at once. showLevel marks the current level before opening, and the listener
 * always receives null as its dialog argument.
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

public class FlagSelectDialog extends Dialog
{
	Window window = null;
	Activity activity = null;
	RelativeLayout veryImportantLayout = null;
	RelativeLayout importantLayout = null;
	RelativeLayout normalLayout = null;
	RelativeLayout cancelLayout = null;
	ImageView veryImportantImage = null;
	ImageView importantImage = null;
	ImageView normalImage = null;

	/**
	 * Shared by the three level rows. It is posted with a 100 ms delay so the newly checked image
	 * stays visible before the dialog goes away.
	 */
	public Runnable dismissRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			dismiss();
		}
	};

	private DialogInterface.OnClickListener listener;

	public FlagSelectDialog(Activity activity, DialogInterface.OnClickListener listener)
	{
		super(activity, R.style.dialog);
		this.listener = listener;
		this.activity = activity;
		setup();
	}

	public void setup()
	{
		setContentView(R.layout.dialog_flag_select);
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Width is 90% of getScreenWidthMinus(activity, 0), truncated to int, so 1080 gives 972.
		lp.width = (int) (SoltaviaUtils.getScreenWidthMinus(activity, 0) * 0.9f);
		// Height is four times the pixel size of 51 dp, one for each bound row; at 3 px per dp
		// that is 153 × 4 = 612.
		lp.height = SoltaviaUtils.dpToPx(51) * 4;
		window.setAttributes(lp);

		// Views are bound after setContentView because findViewById needs the inflated layout.
		this.bindViews();

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	private void bindViews()
	{
		veryImportantLayout = (RelativeLayout) this.findViewById(R.id.flag_very_important);
		importantLayout = (RelativeLayout) this.findViewById(R.id.flag_important);
		normalLayout = (RelativeLayout) this.findViewById(R.id.flag_normal);
		cancelLayout = (RelativeLayout) this.findViewById(R.id.flag_cancel);
		veryImportantImage = (ImageView) this.findViewById(R.id.flag_very_important_img);
		importantImage = (ImageView) this.findViewById(R.id.flag_important_img);
		normalImage = (ImageView) this.findViewById(R.id.flag_normal_img);

		veryImportantLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateSelection(0);
				if(listener != null)
				{
					listener.onClick(null, 0);
					// The event is logged only when a listener is set.
					AnalyticsHelper.onEvent(activity, "SET_TASK_LEVEL");
				}
				v.postDelayed(dismissRunnable, 100);
			}
		});
		importantLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateSelection(1);
				if(listener != null)
				{
					listener.onClick(null, 1);
					AnalyticsHelper.onEvent(activity, "SET_TASK_LEVEL");
				}
				v.postDelayed(dismissRunnable, 100);
			}
		});
		normalLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateSelection(2);
				if(listener != null)
				{
					listener.onClick(null, 2);
					AnalyticsHelper.onEvent(activity, "SET_TASK_LEVEL");
				}
				v.postDelayed(dismissRunnable, 100);
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel skips updateSelection and the delay, so it closes at once.
				if(listener != null)
					listener.onClick(null, 3);
				dismiss();
			}
		});
	}

	/**
	 * The level is marked before show so the dialog opens with the right row checked.
	 */
	public void showLevel(int level)
	{
		updateSelection(level);
		this.show();
	}

	private void updateSelection(int index)
	{
		// All three images are reset first, so at most one is checked. An index outside 0–2, such
		// as the 3 that cancel reports, leaves none checked.
		veryImportantImage.setImageResource(R.drawable.groups_radio_disactive);
		importantImage.setImageResource(R.drawable.groups_radio_disactive);
		normalImage.setImageResource(R.drawable.groups_radio_disactive);
		if(index == 0)
			veryImportantImage.setImageResource(R.drawable.groups_radio_actived);
		else if(index == 1)
			importantImage.setImageResource(R.drawable.groups_radio_actived);
		else if(index == 2)
			normalImage.setImageResource(R.drawable.groups_radio_actived);
	}
}
