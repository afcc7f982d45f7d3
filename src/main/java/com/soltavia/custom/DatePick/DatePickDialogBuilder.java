/*
 * Builds a dialog around the picker layout, inflating it lazily on the first getDateView call.
 */
package com.soltavia.custom.DatePick;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.soltavia.lite.R;

/**
 * A dialog builder whose content is the date and time picker layout (R.layout.timepicker).
 * getDateView() inflates that layout once and sets it as the dialog's view.
 */
public class DatePickDialogBuilder extends AlertDialog.Builder {

	private Context context;
	private View dateView = null;

	public DatePickDialogBuilder(Context context) {
		super(context);
		this.context = context;
	}

	public View getDateView() {
		// Inflating only once keeps every caller on the same view and attaches it to the dialog a
		// single time.
		if (dateView == null) {
			dateView = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
			setView(dateView);
		}
		return dateView;
	}
}
