/*
 * Presents a dialog of preset end times for a job, a no-end option and a tap-to-pick custom time.
 * It reports the choice through OnTimeSelectedListener as a "yyyy-MM-dd HH:mm" string, or as an
 * empty string for no end. The constructor inflates the layout and sizes the window. initViews
 * then computes each preset once and stores it as its button's tag, so preset times are fixed when
 * the dialog is built, not when a button is clicked. Preset clicks go through onClick and custom
 * picks through pickCustomTime; both set selectedTime before confirmSelection formats it. Jobs
 * with a non-empty cycle type get a TaskOperationDialog step before the listener is called.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.DialogFactory;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.DatePick.DatePickController;
import com.soltavia.custom.DatePick.DatePickDialogBuilder;
import com.soltavia.lite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class JobEndTimeDialog extends Dialog implements View.OnClickListener {
	private JobDetailContent jobDetail = null;
	private Window window = null;
	private Activity activity;
	
	/**
	 * Holds the twelve option layouts in order, index i for option i+1, filled by initViews.
	 */
	private LinearLayout[] timeButtons = new LinearLayout[12];
	private LinearLayout timeRootLayout;
	/**
	 * The last chosen end time. Null means either nothing has been chosen yet or the no-end option
	 * was taken, and pickCustomTime uses this value to seed the picker.
	 */
	private GregorianCalendar selectedTime;
	private OnTimeSelectedListener listener;

	/**
	 * setupWindow runs before jobDetail and listener are assigned, so the setup path must not read
	 * them; jobDetail is only read later, inside click handlers.
	 */
	public JobEndTimeDialog(Activity activity, JobDetailContent detail, OnTimeSelectedListener listener) {
		super(activity, R.style.dialog);
		this.setupWindow(activity);
		this.jobDetail = detail;
		this.listener = listener;
	}

	private void setupWindow(Activity activity) {
		this.activity = activity;
		setContentView(R.layout.dialog_set_job_end);
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		window.setGravity(Gravity.CENTER);
		// Width is 90% of SoltaviaUtils.getScreenWidthMinus(activity, 0) after the int cast, so a
		// value of 1080 gives 972 px; the height comes from the layout.
		wl.width = (int) (SoltaviaUtils.getScreenWidthMinus(this.activity, 0) * 0.9f);
		window.setAttributes(wl);
		initViews();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		// Tapping the root area opens the custom date-time picker, while the option buttons inside
		// it handle their own clicks.
		timeRootLayout = (LinearLayout) findViewById(R.id.set_job_time_root);
		timeRootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickCustomTime();
			}
		});
		// Each option number equals its array index plus one and selects its branch in
		// setupTimeOption.
		timeButtons[0] = (LinearLayout) findViewById(R.id.set_job_time_btn1);
		setupTimeOption(timeButtons[0], 1);
		timeButtons[1] = (LinearLayout) findViewById(R.id.set_job_time_btn2);
		setupTimeOption(timeButtons[1], 2);
		timeButtons[2] = (LinearLayout) findViewById(R.id.set_job_time_btn3);
		setupTimeOption(timeButtons[2], 3);
		timeButtons[3] = (LinearLayout) findViewById(R.id.set_job_time_btn4);
		setupTimeOption(timeButtons[3], 4);
		timeButtons[4] = (LinearLayout) findViewById(R.id.set_job_time_btn5);
		setupTimeOption(timeButtons[4], 5);
		timeButtons[5] = (LinearLayout) findViewById(R.id.set_job_time_btn6);
		setupTimeOption(timeButtons[5], 6);
		timeButtons[6] = (LinearLayout) findViewById(R.id.set_job_time_btn7);
		setupTimeOption(timeButtons[6], 7);
		timeButtons[7] = (LinearLayout) findViewById(R.id.set_job_time_btn8);
		setupTimeOption(timeButtons[7], 8);
		timeButtons[8] = (LinearLayout) findViewById(R.id.set_job_time_btn9);
		setupTimeOption(timeButtons[8], 9);
		timeButtons[9] = (LinearLayout) findViewById(R.id.set_job_time_btn10);
		setupTimeOption(timeButtons[9], 10);
		timeButtons[10] = (LinearLayout) findViewById(R.id.set_job_time_btn11);
		setupTimeOption(timeButtons[10], 11);
		timeButtons[11] = (LinearLayout) findViewById(R.id.set_job_time_btn12);
		setupTimeOption(timeButtons[11], 12);
	}
	
	/**
	 * Option 3 gets its own listener; all other options share this dialog's onClick and carry
	 * their computed GregorianCalendar as the view tag.
	 */
	private void setupTimeOption(LinearLayout button, int option) {
		if(option == 3) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only jobs with an empty cycle type may have no end. Other jobs get a toast,
					// and the dialog stays open.
					if(jobDetail.getCycle_type().equals("")) {
						selectedTime = null;
						confirmSelection();
					}else{
						SoltaviaUtils.showToast("循环任务不能设置为无期限", 10);
					}
				}
			});
		}else {
			button.setOnClickListener(this);
			// Starts from the current moment, and each case below adjusts it.
			GregorianCalendar time = new GregorianCalendar();
			
			String btnText = "";
			switch(option) {
			case 1:
				// Two hours from now with the minutes kept, so 14:35 gives 16:35; after 22:00 the
				// result rolls into the next day.
				time.add(Calendar.HOUR_OF_DAY, 2);
				break;
			case 2:
				// Gives today at 18:00 while it is still earlier than that, so 15:20 gives 18:00.
				time.set(Calendar.MINUTE, 0);
				if(time.get(Calendar.HOUR_OF_DAY) < 18) {
					time.set(Calendar.HOUR_OF_DAY, 18);
				}else {
					// From 18:00 on, the shared listener is replaced by one that only shows a
					// toast, so clicking this option never confirms it.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoltaviaUtils.showToast("不能设置为过去的时间", 10);
						}
					});
				}
				break;
			case 4:
				// Options 4 to 9 give tomorrow or the day after at 09:00, 12:00 or 18:00; for
				// example, option 8 is the day after tomorrow at 12:00.
				time.set(Calendar.MINUTE, 0);
				time.add(Calendar.DAY_OF_MONTH, 1);
				time.set(Calendar.HOUR_OF_DAY, 9);
				break;
			case 5:
				time.set(Calendar.MINUTE, 0);
				time.add(Calendar.DAY_OF_MONTH, 1);
				time.set(Calendar.HOUR_OF_DAY, 12);
				break;
			case 6:
				time.set(Calendar.MINUTE, 0);
				time.add(Calendar.DAY_OF_MONTH, 1);
				time.set(Calendar.HOUR_OF_DAY, 18);
				break;
			case 7:
				time.set(Calendar.MINUTE, 0);
				time.add(Calendar.DAY_OF_MONTH, 2);
				time.set(Calendar.HOUR_OF_DAY, 9);
				break;
			case 8:
				time.set(Calendar.MINUTE, 0);
				time.add(Calendar.DAY_OF_MONTH, 2);
				time.set(Calendar.HOUR_OF_DAY, 12);
				break;
			case 9:
				time.set(Calendar.MINUTE, 0);
				time.add(Calendar.DAY_OF_MONTH, 2);
				time.set(Calendar.HOUR_OF_DAY, 18);
				break;
			case 10:
			case 11:
			case 12:
				// Options 10 to 12 share the weekday logic and differ only in hour. The label
				// finally set on the TextView holds only the day word chosen below, because that
				// assignment replaces the prefix.
				time.set(Calendar.MINUTE, 0);
				TextView textView = null;
				if(option == 10) {
					time.set(Calendar.HOUR_OF_DAY, 9);
					btnText += "上午";
					textView = (TextView)button.findViewById(R.id.set_job_time_text10);
				}else if(option == 11) {
					time.set(Calendar.HOUR_OF_DAY, 12);
					btnText += "中午";
					textView = (TextView)button.findViewById(R.id.set_job_time_text11);
				}else if(option == 12) {
					time.set(Calendar.HOUR_OF_DAY, 18);
					btnText += "下午";
					textView = (TextView)button.findViewById(R.id.set_job_time_text12);
				}
				
				// Monday to Thursday: this Friday; otherwise next Monday
				int dayOfWeek = time.get(GregorianCalendar.DAY_OF_WEEK);
				boolean isWeekDay = dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY;
				if(isWeekDay) {
					// Setting DAY_OF_WEEK keeps the calendar's current week, so on a Tuesday
					// option 10 yields that week's Friday at 09:00.
					time.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
					btnText = "周五";
				}else {
					// Shifts the date one week forward, then sets Monday within the week of the
					// shifted date.
					time.add(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
					time.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					btnText = "下周一";
				}
				
				textView.setText(btnText);
				break;
			}
			// onClick reads this tag back; option 3 never gets one.
			button.setTag(time);
		}
	}

	/**
	 * Dismisses this dialog first, then builds the text: empty when selectedTime is null,
	 * otherwise the chosen day followed by a time such as 18:00.
	 */
	private void confirmSelection() {
		this.dismiss();
		String timeText = "";
		if(this.selectedTime != null){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			timeText = simpleDateFormat.format(this.selectedTime.getTime());
		}
		// With a non-empty cycle type, the listener waits for TaskOperationDialog's click
		// callback, whatever button index that callback reports. The text is copied to a final
		// local so the anonymous class can use it.
		if(!this.jobDetail.getCycle_type().equals("")) {
			final String selectedText = timeText;
			TaskOperationDialog taskOperationDialog =  TaskOperationDialog.create(activity, false, false,new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(listener != null){
						listener.onTimeSelected(true, selectedText);
					}
				}
			});
			taskOperationDialog.show();
		}else {
			// The first argument is true on every path through this method.
			if(listener != null){
				listener.onTimeSelected(true, timeText);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the time computed when the dialog was built, not the time of the click.
		GregorianCalendar time = (GregorianCalendar) v.getTag();
		// A missing tag leaves the dialog open and selectedTime unchanged.
		if(time != null) {
			this.selectedTime = time;
			confirmSelection();
		}
	}

	private void pickCustomTime() {
		int year,month,day,hour,minute;
		
		// Seeds the picker with the last selection, or with one hour from now when there is none
		// or the no-end option cleared it.
		if(this.selectedTime == null) {
			GregorianCalendar time = new GregorianCalendar();
			time.add(Calendar.HOUR_OF_DAY, 1);
			year = time.get(Calendar.YEAR);
			// Calendar months are 0-based; the +1 here is undone by the month-1 passed to setDate.
			month = time.get(Calendar.MONTH) + 1;
			day = time.get(Calendar.DAY_OF_MONTH);
			hour = time.get(Calendar.HOUR_OF_DAY);
			minute = time.get(Calendar.MINUTE);
		}else {
			year = this.selectedTime.get(Calendar.YEAR);
			month = this.selectedTime.get(Calendar.MONTH) + 1;
			day = this.selectedTime.get(Calendar.DAY_OF_MONTH);
			hour = this.selectedTime.get(Calendar.HOUR_OF_DAY);
			minute = this.selectedTime.get(Calendar.MINUTE);
		}
		
		LayoutInflater factory = LayoutInflater.from(activity);
		final View textEntryView = factory.inflate(R.layout.timepicker, null);				
		DatePickDialogBuilder dialogBuilder = new DatePickDialogBuilder(activity);
		final DatePickController controller = new DatePickController(textEntryView);
		controller.pickerView = dialogBuilder.create();
		controller.setDate(year, month-1, day, hour, minute);
		final AlertDialog dialog = DialogFactory.createAlertDialog(activity, "选择时间")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The controller's month is treated as 1-based, hence the month-1 handed
						// to GregorianCalendar.
						int month = controller.getMonth(), day = controller.getDay(), hour = controller.getHour(), minute = controller.getMinute(), year = controller.getYear();
						GregorianCalendar nowCalendar = new GregorianCalendar();
						// Seconds are zero here, so picking the current minute is already in the
						// past: at 10:15:30, choosing 10:15 is rejected.
						GregorianCalendar pickedCalendar = new GregorianCalendar(year, month-1, day, hour, minute);
						// A past time only shows a toast. The AlertDialog button still closes the
						// picker, and selectedTime stays as it was.
						if(pickedCalendar.compareTo(nowCalendar) == -1) {
							SoltaviaUtils.showToast("不能设置为过去的时间", 10);
						}else{
							selectedTime = pickedCalendar;
							confirmSelection();
						}	
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
		// The title follows the controller's text on every change, and is also set once below for
		// the starting value.
		controller.setOnTimeChangedListener(new DatePickController.OnTimeChangedListener(){
			@Override
			public void onTimeChanged(int year,
					int month, int day, int hour, int minute) {
				dialog.setTitle(controller.getTitle());
			}}
		);
		dialog.setTitle(controller.getTitle());
	}
	
	/**
	 * Receives the selection flag and the formatted time, which is empty for the no-end option.
	 */
	public interface OnTimeSelectedListener {
		public void onTimeSelected(boolean selected, String time);
	}
}
