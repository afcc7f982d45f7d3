/*
 * Uses the big widget's layout but caps the list at three rows; everything else comes from
 * WidgetBaseProvider.
 */
package com.soltavia.widget;

import com.soltavia.lite.R;

/**
 * The mid home-screen widget (xml widget_mid_provider, layout widget_big).
 */
public class WidgetMidProvider extends WidgetBaseProvider {

	@Override
	protected int getLayoutId() {
		return R.layout.widget_big;
	}

	@Override
	protected int getMaxRows() {
		return 3;
	}
}
