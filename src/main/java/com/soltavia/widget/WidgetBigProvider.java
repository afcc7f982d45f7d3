/*
 * Gives WidgetBaseProvider the big layout and a six-row cap; the base class reads the tasks and
 * draws them.
 */
package com.soltavia.widget;

import com.soltavia.lite.R;

/**
 * The big home-screen widget (xml widget_big_provider, layout widget_big).
 */
public class WidgetBigProvider extends WidgetBaseProvider {

	@Override
	protected int getLayoutId() {
		return R.layout.widget_big;
	}

	@Override
	protected int getMaxRows() {
		return 6;
	}
}
