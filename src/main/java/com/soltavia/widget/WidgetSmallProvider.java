/*
 * Gives WidgetBaseProvider the small layout and shows only the first of today's sorted tasks
 * there.
 */
package com.soltavia.widget;

import com.soltavia.lite.R;

/**
 * The small home-screen widget (xml widget_small_provider, layout widget_small).
 */
public class WidgetSmallProvider extends WidgetBaseProvider {

	@Override
	protected int getLayoutId() {
		return R.layout.widget_small;
	}

	@Override
	protected int getMaxRows() {
		return 1;
	}
}
