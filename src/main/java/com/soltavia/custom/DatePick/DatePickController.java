/*
 * Wraps one date picker and one 24-hour time picker found in an inflated layout, and reports the
 * combined year, month, day, hour and minute to a single listener whenever either picker changes.
 * The constructor wires the time picker at once. The date picker's listener is attached only by
 * setDate, so date changes before the first setDate are not reported. The getters read straight
 * from the pickers, and getTitle formats their values as one label.
 */
package com.soltavia.custom.DatePick;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.lite.R;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;

/**
 * Binds the date and time pickers of R.layout.timepicker: a DatePicker (R.id.day) for year, month
 * and day, and a TimePicker (R.id.timePicker1) in 24-hour mode for hour and minute.
 * setDate takes the month 0-based, as Calendar does; getMonth returns it 1-based.
 */
public class DatePickController {

	public interface OnTimeChangedListener {
		void onTimeChanged(int year, int month, int day, int hour, int minute);
	}

	public View dateView;
	public AlertDialog pickerView;

	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnTimeChangedListener onTimeChangedListener;

	public DatePickController(View layout) {
		datePicker = (DatePicker) layout.findViewById(R.id.day);
		timePicker = (TimePicker) layout.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				notifyTimeChanged();
			}
		});
	}

	/**
	 * month is 0-based.
	 */
	public void setDate(int year, int month, int day, int hour, int minute) {
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				notifyTimeChanged();
			}
		});
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		onTimeChangedListener = listener;
	}

	public int getYear() {
		return datePicker.getYear();
	}

	/**
	 * 1-based: January is 1.
	 */
	public int getMonth() {
		// DatePicker counts months from 0, so March comes back as 3, not 2.
		return datePicker.getMonth() + 1;
	}

	public int getDay() {
		return datePicker.getDayOfMonth();
	}

	public int getHour() {
		return timePicker.getCurrentHour();
	}

	public int getMinute() {
		return timePicker.getCurrentMinute();
	}

	/**
	 * The picked date and time, e.g. "2014年3月5日 星期三 09:05".
	 */
	public String getTitle() {
		// Turns the 1-based month back into the 0-based month GregorianCalendar expects, whose
		// DAY_OF_WEEK then picks the weekday label.
		GregorianCalendar date = new GregorianCalendar(getYear(), getMonth() - 1, getDay());
		// Pads hour and minute to two digits, so 7 becomes "07"; year, month and day are not
		// padded.
		DecimalFormat d = new DecimalFormat("00");
		return getYear() + "年" + getMonth() + "月" + getDay() + "日 "
				+ SoltaviaUtils.getWeekdayLabel(date.get(GregorianCalendar.DAY_OF_WEEK)) + " "
				+ d.format(getHour()) + ":" + d.format(getMinute());
	}

	private void notifyTimeChanged() {
		if (onTimeChangedListener != null) {
			// The listener receives the 1-based month, unlike the 0-based month that setDate
			// takes.
			onTimeChangedListener.onTimeChanged(getYear(), getMonth(), getDay(), getHour(), getMinute());
		}
	}
}
