/*
 * Manages one footer row on a ListView in three states: a tappable load-more prompt, a spinner
 * while loading, and hidden. The footer is added once in the constructor. It is hidden by
 * shrinking its root to zero height rather than by removing it, so switching states only changes
 * visibility, height, the click handler and the list's footer divider.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

public class LoadMoreFooter
{
	private ListView listView = null;
	private View.OnClickListener clickListener = null;
	private View footerView = null;
	private RelativeLayout rootLayout = null;
	private TextView textView = null;
	private ProgressBar progressBar = null;

	/**
	 * textView is set in the constructor, so this can be called at any time after construction.
	 */
	public void setTextColor(int color)
	{
		this.textView.setTextColor(color);
	}

	public LoadMoreFooter(Activity activity, ListView listView, View.OnClickListener clickListener)
	{
		LayoutInflater inflate = activity.getLayoutInflater();
		this.listView = listView;
		this.clickListener = clickListener;
		this.footerView = inflate.inflate(R.layout.list_loadmore, null);
		this.progressBar = (ProgressBar) this.footerView.findViewById(R.id.woniu_list_load_progressbar);
		this.textView = (TextView) footerView.findViewById(R.id.woniu_list_load_text);
		this.rootLayout = (RelativeLayout) footerView.findViewById(R.id.woniu_list_loadmore_root);
		// The footer is added before hideFooter so it starts collapsed. On older Android versions,
		// addFooterView had to run before the list received its adapter.
		listView.addFooterView(footerView);
		this.hideFooter();
	}

	public void showLoadMore()
	{
		// Shows the prompt at 50 dp high and routes taps to the caller's listener.
		this.textView.setText("点击加载更多");
		this.textView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
		rl.height = SoltaviaUtils.dpToPx(50);
		this.rootLayout.setLayoutParams(rl);
		this.rootLayout.setOnClickListener(clickListener);
		this.progressBar.setVisibility(View.INVISIBLE);
		listView.setFooterDividersEnabled(true);
	}

	public void showLoading()
	{
		this.textView.setVisibility(View.INVISIBLE);
		// Taps do nothing while loading, so one tap cannot start a second load.
		this.rootLayout.setOnClickListener(null);
		this.progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
		rl.height = SoltaviaUtils.dpToPx(50);
		this.rootLayout.setLayoutParams(rl);
		listView.setFooterDividersEnabled(true);
	}

	public void hideFooter()
	{
		progressBar.setVisibility(View.INVISIBLE);
		this.textView.setText("");
		this.textView.setVisibility(View.VISIBLE);
		// Replaces the caller's listener so that a collapsed footer cannot trigger a load.
		this.rootLayout.setOnClickListener(new SoltaviaUtils.EmptyClickListener());
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
		// Zero height keeps the footer in the list without taking space, and its divider is turned
		// off below.
		rl.height = 0;
		this.rootLayout.setLayoutParams(rl);
		listView.setFooterDividersEnabled(false);
	}
}
