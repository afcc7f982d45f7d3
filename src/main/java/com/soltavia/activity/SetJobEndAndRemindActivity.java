/*
 * Lets the user pick a deadline and up to three reminder values for a job, then hands them back to
 * the calling screen. onCreate reads the current deadline string, reminder list and cycle value
 * from intent extras. initViews then wires twelve preset deadline buttons, twelve reminder
 * buttons, a free date-time picker and the title bar. applyRemindList preselects reminders from
 * the incoming list. The chosen deadline is held in endTime, where null means no deadline, and the
 * chosen reminders are held in selectedRemindViews, whose button tags carry the values. Confirming
 * formats the deadline, sorts the reminder values numerically and finishes with result code 2.
 */
package com.soltavia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.DialogFactory;
import com.soltavia.custom.DatePick.DatePickController;
import com.soltavia.custom.DatePick.DatePickDialogBuilder;
import com.soltavia.custom.TaskOperationDialog;
import com.soltavia.lite.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 选择截止时间
 */
public class SetJobEndAndRemindActivity extends GroupsBaseActivity {


    /**
     * Title-bar back button; pressing it finishes without replacing the cancelled result set in
     * onCreate.
     */
    private LinearLayout leftButton;

    /**
     * Title-bar confirm button; it leads to finishWithResult, either directly or through a cycle
     * dialog when jobCycle is non-empty.
     */
    private LinearLayout rightButton;

    /**
     * Preset deadline buttons. Index i holds the button set up with number i+1, whose tag is the
     * GregorianCalendar it applies; number 3 has no tag and clears the deadline instead.
     */
    private LinearLayout[] jobTimeButtons = new LinearLayout[12];
    private LinearLayout setJobTimeRoot;
    private TextView jobTimeText;

    /**
     * Reminder buttons; index i carries remindValues[i] as its tag.
     */
    private LinearLayout[] remindTimeButtons = new LinearLayout[12];
    /**
     * Reminder buttons currently selected, in the order they were picked. toggleRemind keeps this
     * at three entries or fewer and never adds the same view twice.
     */
    private ArrayList<View> selectedRemindViews = new ArrayList<View>();


    private TextView remindTimeResultText;
    private LinearLayout remindTimeResultRoot;

    private TextView endTimeResultText;
    private LinearLayout setJobEndTimeResultRoot;

    private LinearLayout setJobTimeOptionRoot;

    private LinearLayout remindTimeOptionRoot;
    /**
     * Tag values of the twelve reminder buttons, in button order. They are compared as integers
     * when the result is sorted, and indexOfRemindValue maps an incoming value back to a position
     * here.
     */
    private String[] remindValues = new String[]{
            "0",
            "5",
            "10",
            "15",
            "30",
            "45",

            "60",
            "120",
            "240",

            "1440",
            "2880",
            "10080"};


    /**
     * Chosen deadline. Null means no deadline; it is then shown as 无期限 and returned as an empty
     * string.
     */
    private GregorianCalendar endTime;

    /**
     * Deadline string received from the caller, empty when none was passed.
     */
    private String jobTime = "";
    private ArrayList<String> remindList;
    /**
     * Cycle value from the caller. A non-empty value forbids the no-deadline button and makes
     * confirmation ask for a cycle through TaskOperationDialog.
     */
    private String jobCycle = "";

    @Override
    public void onProfileCheck(boolean isFound) {

    }

    @Override
    public void onDataReceived(Object info) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null extras are replaced by empty values so that later equals calls and list loops need
        // no null checks.
        jobTime = getIntent().getStringExtra("INTENT_JOB_TIME_KEY");

        if (jobTime == null) {
            jobTime = "";
        }
        // A missing list becomes an empty one, which applyRemindList treats like no reminders by
        // selecting the first button.
        remindList = getIntent().getStringArrayListExtra("INTENT_JOB_REMIND_KEY");
        if (remindList == null) {
            remindList = new ArrayList<String>();
        }


        jobCycle = getIntent().getStringExtra("INTENT_JOB_CYCLE_KEY");
        if (jobCycle == null) {
            jobCycle = "";
        }


        // The layout must be set before initViews looks up its views. initViews in turn must run
        // before applyRemindList and refreshTimeOptionVisibility, because both use views it stores
        // in fields.
        setContentView(R.layout.activity_set_job_end_and_remind);

        initViews();

        applyRemindList(remindList);

        // Default result, so leaving through the back button or the left title button reports
        // cancellation; only finishWithResult replaces it.
        setResult(RESULT_CANCELED);

        refreshTimeOptionVisibility();
    }

    /**
     * True shows the deadline panel with the reminder summary collapsed; false shows the reminder
     * panel with the deadline summary collapsed.
     */
    private boolean showTimeOptions = true;

    /**
     * Only one option panel is open at a time, and the collapsed side shows its summary row.
     * Tapping that row flips showTimeOptions and calls this method again. The click listener is
     * attached again on every call, replacing the earlier one on the same view.
     */
    public void refreshTimeOptionVisibility() {
        if (showTimeOptions) {
            setJobTimeOptionRoot.setVisibility(View.VISIBLE);
            setJobTimeRoot.setVisibility(View.VISIBLE);

            setJobEndTimeResultRoot.setVisibility(View.GONE);

            remindTimeOptionRoot.setVisibility(View.GONE);
            remindTimeResultRoot.setVisibility(View.VISIBLE);

            remindTimeResultRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTimeOptions = false;
                    refreshTimeOptionVisibility();
                }
            });
        } else {
            setJobTimeOptionRoot.setVisibility(View.GONE);
            setJobTimeRoot.setVisibility(View.GONE);

            setJobEndTimeResultRoot.setVisibility(View.VISIBLE);
            setJobEndTimeResultRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTimeOptions = true;
                    refreshTimeOptionVisibility();
                }
            });

            remindTimeOptionRoot.setVisibility(View.VISIBLE);
            remindTimeResultRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the result intent: the deadline as yyyy-MM-dd HH:mm:ss, or an empty string when
     * endTime is null, then the selected reminder tags, then the cycle string passed in by the
     * confirm handler.
     */
    private void finishWithResult(final String cycle) {

        String timeString = "";

        if (endTime != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeString = f.format(endTime.getTime());

        }


        ArrayList<String> list = new ArrayList<String>();
        for (View view : selectedRemindViews) {
            String tag = (String) view.getTag();

            list.add(tag);
        }
        // Sorting numerically turns picks made as 60 then 10 into 10, 60, and puts 120 after 60,
        // which plain string order would not.
        Collections.sort(list, new RemindComparator());

        Intent intent = new Intent();
        intent.putExtra("INTENT_JOB_TIME_KEY", timeString);

        intent.putExtra("INTENT_JOB_REMIND_KEY", list);
        intent.putExtra("INTENT_JOB_CYCLE_KEY", cycle);
        // Result code 2 replaces the RESULT_CANCELED default set in onCreate.
        setResult(2, intent);
        finish();

    }

    public void initViews() {
        rightButton = (LinearLayout) findViewById(R.id.groups_titlebar_right_btn);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A cyclic job gets a dialog, and the index of the option tapped there becomes the
                // cycle string; a job without a cycle returns "0".
                if (!jobCycle.equals("")) {
                    TaskOperationDialog.create(SetJobEndAndRemindActivity.this, false, false,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    finishWithResult(which + "");

                                }

                            }).show();
                } else {
                    finishWithResult("0");
                }
            }
        });

        leftButton = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);

        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

        TextView middleText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
        middleText.setText("设定时间");

        // Each reminder button gets number n, so its tag is remindValues[n-1]; the first one
        // carries "0".
        remindTimeButtons[0] = (LinearLayout) findViewById(R.id.set_remind_time_btn1);
        setupRemindButton(
                remindTimeButtons[0],
                1);
        remindTimeButtons[1] = (LinearLayout) findViewById(R.id.set_remind_time_btn2);
        setupRemindButton(
                remindTimeButtons[1],
                2);
        remindTimeButtons[2] = (LinearLayout) findViewById(R.id.set_remind_time_btn3);
        setupRemindButton(
                remindTimeButtons[2],
                3);
        remindTimeButtons[3] = (LinearLayout) findViewById(R.id.set_remind_time_btn4);
        setupRemindButton(
                remindTimeButtons[3],
                4);
        remindTimeButtons[4] = (LinearLayout) findViewById(R.id.set_remind_time_btn5);
        setupRemindButton(
                remindTimeButtons[4],
                5);
        remindTimeButtons[5] = (LinearLayout) findViewById(R.id.set_remind_time_btn6);
        setupRemindButton(
                remindTimeButtons[5],
                6);
        remindTimeButtons[6] = (LinearLayout) findViewById(R.id.set_remind_time_btn7);
        setupRemindButton(
                remindTimeButtons[6],
                7);
        remindTimeButtons[7] = (LinearLayout) findViewById(R.id.set_remind_time_btn8);
        setupRemindButton(
                remindTimeButtons[7],
                8);
        remindTimeButtons[8] = (LinearLayout) findViewById(R.id.set_remind_time_btn9);
        setupRemindButton(
                remindTimeButtons[8],
                9);
        remindTimeButtons[9] = (LinearLayout) findViewById(R.id.set_remind_time_btn10);
        setupRemindButton(
                remindTimeButtons[9],
                10);
        remindTimeButtons[10] = (LinearLayout) findViewById(R.id.set_remind_time_btn11);
        setupRemindButton(
                remindTimeButtons[10],
                11);
        remindTimeButtons[11] = (LinearLayout) findViewById(R.id.set_remind_time_btn12);
        setupRemindButton(
                remindTimeButtons[11],
                12);

        remindTimeResultRoot = (LinearLayout) findViewById(R.id.set_job_remind_time_result_root);
        remindTimeResultText = (TextView) findViewById(R.id.set_job_remind_time_result_text);
        remindTimeOptionRoot = (LinearLayout) findViewById(R.id.set_job_remind_time_option_root);

        // 定时任务的设置
        jobTimeButtons[0] = (LinearLayout) findViewById(R.id.set_job_time_btn1);
        // Preset numbers 1 to 12 select the target times computed in setupJobTimeButton; number 3
        // is the no-deadline option.
        setupJobTimeButton(jobTimeButtons[0],
                1);

        jobTimeButtons[1] = (LinearLayout) findViewById(R.id.set_job_time_btn2);
        setupJobTimeButton(jobTimeButtons[1],
                2);

        jobTimeButtons[2] = (LinearLayout) findViewById(R.id.set_job_time_btn3);
        setupJobTimeButton(jobTimeButtons[2],
                3);

        jobTimeButtons[3] = (LinearLayout) findViewById(R.id.set_job_time_btn4);
        setupJobTimeButton(jobTimeButtons[3],
                4);

        jobTimeButtons[4] = (LinearLayout) findViewById(R.id.set_job_time_btn5);
        setupJobTimeButton(jobTimeButtons[4],
                5);

        jobTimeButtons[5] = (LinearLayout) findViewById(R.id.set_job_time_btn6);
        setupJobTimeButton(jobTimeButtons[5],
                6);

        jobTimeButtons[6] = (LinearLayout) findViewById(R.id.set_job_time_btn7);
        setupJobTimeButton(jobTimeButtons[6],
                7);

        jobTimeButtons[7] = (LinearLayout) findViewById(R.id.set_job_time_btn8);
        setupJobTimeButton(jobTimeButtons[7],
                8);

        jobTimeButtons[8] = (LinearLayout) findViewById(R.id.set_job_time_btn9);
        setupJobTimeButton(jobTimeButtons[8],
                9);

        jobTimeButtons[9] = (LinearLayout) findViewById(R.id.set_job_time_btn10);
        setupJobTimeButton(jobTimeButtons[9],
                10);

        jobTimeButtons[10] = (LinearLayout) findViewById(R.id.set_job_time_btn11);
        setupJobTimeButton(jobTimeButtons[10],
                11);

        jobTimeButtons[11] = (LinearLayout) findViewById(R.id.set_job_time_btn12);
        setupJobTimeButton(jobTimeButtons[11],
                12);

        jobTimeText = (TextView) findViewById(R.id.set_job_time_text);
        setJobTimeRoot = (LinearLayout) findViewById(R.id.set_job_time_root);
        // Tapping the deadline row opens the free date-time picker instead of using a preset.
        setJobTimeRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        setJobTimeOptionRoot = (LinearLayout) findViewById(R.id.set_job_time_option_root);
        setJobEndTimeResultRoot = (LinearLayout) findViewById(R.id.set_job_end_time_result_root);
        endTimeResultText = (TextView) findViewById(R.id.set_job_end_time_result_text);

        // endTime starts as the current moment and is overwritten by the parsed caller string. If
        // neither pattern parses, it keeps that current moment. An empty string sets it to null,
        // meaning no deadline.
        endTime = new GregorianCalendar();
        if (jobTime != null && !jobTime.equals("")) {

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = f.parse(jobTime);
                endTime.setTime(date);
            } catch (ParseException e) {
                // The quick time dialog (JobEndTimeDialog) saves times without seconds.
                try {
                    endTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(jobTime));
                } catch (ParseException e2) {
                    e.printStackTrace();
                }
            }

        } else {
            endTime = null;
        }

        // Needs jobTimeText and endTimeResultText, so this call must stay after their lookups
        // above.
        setEndTime(endTime);

    }

    /**
     * Styles a reminder button as selected (grey background, white text) or unselected (drawable
     * background, dark and light-grey text). The two text views are found by tag and are optional.
     */
    private void setRemindButtonSelected(View view, boolean selected) {

        TextView tv1 = (TextView) view.findViewWithTag("time_text1");
        TextView tv2 = (TextView) view.findViewWithTag("time_text2");

        if (selected) {
            view.setBackgroundColor(Color.rgb(0xaa, 0xaa, 0xaa));

            if (tv1 != null) {
                tv1.setTextColor(Color.WHITE);
            }
            if (tv2 != null) {
                tv2.setTextColor(Color.WHITE);
            }
        } else {
            view.setBackgroundResource(R.drawable.date_select_btn_bg);
            if (tv1 != null) {
                tv1.setTextColor(Color.rgb(0x55, 0x55, 0x55));
            }
            if (tv2 != null) {
                tv2.setTextColor(Color.LTGRAY);
            }
        }

    }

    /**
     * Highlights the given preset deadline button and resets every other one; passing null, as the
     * picker does, clears all highlights. Disabled buttons keep their background but still get the
     * unselected text colours.
     */
    private void selectJobTimeButton(LinearLayout selectedButton) {

        for (int i = 0; i < jobTimeButtons.length; i++) {
            final LinearLayout button = jobTimeButtons[i];
            TextView tv1 = (TextView) button.findViewWithTag("time_text1");
            TextView tv2 = (TextView) button.findViewWithTag("time_text2");

            if (selectedButton == null || selectedButton != button) {
                // 默认背景
                if (jobTimeButtons[i].isEnabled()) {
                    button
                            .setBackgroundResource(R.drawable.date_select_btn_bg);
                }

                if (tv1 != null) {
                    tv1.setTextColor(Color.rgb(0x55, 0x55, 0x55));
                }
                if (tv2 != null) {
                    tv2.setTextColor(Color.LTGRAY);
                }
            } else {
                button.setBackgroundColor(Color.rgb(0xaa, 0xaa, 0xaa));

                if (tv1 != null) {
                    tv1.setTextColor(Color.WHITE);
                }
                if (tv2 != null) {
                    tv2.setTextColor(Color.WHITE);
                }
            }

        }

    }

    /**
     * 提醒的设置
     *
     * @param customButton 提醒按钮
     * @param num          按钮序号，从1开始
     */
    private void setupRemindButton(LinearLayout customButton, final int num) {
        // Sizing fits three buttons per row. If getScreenWidthMinus(this, 20) returns 1060, the
        // width is (int)(1060 × 0.333) = 352 and the height is (int)(352 × 0.65) = 228.
        int width = (int) (SoltaviaUtils.getScreenWidthMinus(this, 20) * 0.333f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width * 0.65);
        customButton.setLayoutParams(layoutParams);

        customButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks toggle the button: a selected one is deselected and an unselected one is
                // selected, subject to the three-reminder cap in toggleRemind.
                boolean selected = isRemindSelected(v);
                toggleRemind(!selected, v);
            }

        });
        customButton.setTag(remindValues[(num - 1)]);
    }

    /**
     * Linear search for the value in remindValues; "30" gives 4. A value not in the table gives 0,
     * so it maps to the first button rather than failing.
     */
    private int indexOfRemindValue(String value) {
        int index = 0;
        for (int i = 0; i < remindValues.length; i++) {
            String s = remindValues[i];
            if (s.equals(value)) {
                index = i;
                break;
            }

        }

        return index;

    }

    /**
     * A null or empty list selects the first button, whose tag is "0". Otherwise each value is
     * toggled on in turn. Repeats, and unknown values that land on an already selected first
     * button, change nothing, and values past the third selection are refused with a toast.
     */
    private void applyRemindList(ArrayList<String> remindList) {

        if (remindList == null || remindList.size() == 0) {
            toggleRemind(true,
                    remindTimeButtons[0]);
        } else {

            for (int i = 0; i < remindList.size(); i++) {
                toggleRemind(true, remindTimeButtons[indexOfRemindValue(remindList.get(i))]);

            }
        }

        updateRemindText();
    }

    /**
     * Collects the tags of the selected buttons in selection order and writes
     * SoltaviaUtils.formatReminderList of them to the summary row. The text is set inside the
     * loop, so after the last pass it covers every selected value.
     */
    public void updateRemindText() {

        ArrayList<String> list = new ArrayList<String>();
        for (
                View view
                : selectedRemindViews) {

            String tag = (String) view.getTag();

            list.add(tag);

            String remindListText = SoltaviaUtils.formatReminderList(list);
            remindTimeResultText.setText(remindListText);
        }

    }

    /**
     * Matches by object identity, so only the same button view counts, not another view with an
     * equal tag.
     */
    private boolean isRemindSelected(View view) {
        boolean selected = false;
        for (View v : selectedRemindViews) {
            if (view == v) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Selecting adds and restyles the view unless it is already in the list. A fourth selection is
     * refused with a toast and returns before the summary is refreshed. Deselecting removes and
     * restyles the view; ArrayList.remove of a view not in the list leaves the list unchanged.
     */
    private void toggleRemind(boolean selected, View view) {

        if (selected) {

            if (!isRemindSelected(view)) {
                if (selectedRemindViews.size() >= 3) {
                    SoltaviaUtils.showToast("你最多只能设定3次提醒", 10);
                    return;
                }

                setRemindButtonSelected(view, true);

                selectedRemindViews.add(view);

            }
        } else {
            selectedRemindViews.remove(view);
            setRemindButtonSelected(view, false);
        }

        updateRemindText();
    }

    /**
     * Stores the deadline and writes the same label to the preset row and to the collapsed summary
     * row. For month 3, day 7 at 14:05, the label is 3月7日, a space, the weekday label from
     * SoltaviaUtils, then 下午 and 14:05. The hour stays on the 24-hour clock, and minutes are
     * padded to two digits.
     */
    private void setEndTime(GregorianCalendar time) {

        endTime = time;

        if (time == null) {
            jobTimeText.setText("无期限");
            endTimeResultText.setText("无期限");

        } else {
            StringBuilder timeSb = new StringBuilder();

            int month = endTime.get(GregorianCalendar.MONTH) + 1;
            int day = endTime.get(GregorianCalendar.DAY_OF_MONTH);
            int hour = endTime.get(GregorianCalendar.HOUR_OF_DAY);
            int min = endTime.get(GregorianCalendar.MINUTE);

            timeSb.append(month
                    + "月");

            timeSb.append(day
                    + "日");

            timeSb.append(" "
                    + SoltaviaUtils.getWeekdayLabel(endTime.get(GregorianCalendar.DAY_OF_WEEK))
            );

            timeSb.append(" ");

            // Noon is only hour 12 exactly; hours 0 to 11 are labelled morning and 13 to 23
            // afternoon.
            if (hour == 12) {
                timeSb.append("中午");
            } else if (hour < 12) {
                timeSb.append("上午");
            } else {
                timeSb.append("下午");
            }

            timeSb.append(" ");

            DecimalFormat d = new DecimalFormat("00");
            String minStr = d.format(min);
            timeSb.append(hour + ":" + minStr);

            jobTimeText.setText(timeSb.toString());
            endTimeResultText.setText(timeSb.toString());
        }

    }

    /**
     * Opens a date-time dialog seeded with the current deadline, or with now plus one hour when
     * there is none. Months are held 1-based in the local variables and reduced by one when passed
     * to setDate. On confirm, the controller's month minus one becomes the 0-based
     * GregorianCalendar month.
     */
    private void showTimePicker() {

        int year;
        int month;
        GregorianCalendar current;
        int day;
        int hour;
        int min;
        if (endTime == null) {

            current = new GregorianCalendar();
            // Adding to HOUR_OF_DAY rolls over into the next day, so at 23:30 the suggestion is
            // 00:30 the next day.
            current.add(GregorianCalendar.HOUR_OF_DAY, 1);
            year = current.get(GregorianCalendar.YEAR);
            // DatePick中month从0开始
            month = current.get(GregorianCalendar.MONTH) + 1;
            day = current.get(GregorianCalendar.DAY_OF_MONTH);
            hour = current.get(GregorianCalendar.HOUR_OF_DAY);
            min = current.get(GregorianCalendar.MINUTE);
        } else {

            year = endTime.get(GregorianCalendar.YEAR);
            month = endTime.get(GregorianCalendar.MONTH) + 1;
            day = endTime.get(GregorianCalendar.DAY_OF_MONTH);
            hour = endTime.get(GregorianCalendar.HOUR_OF_DAY);
            min = endTime.get(GregorianCalendar.MINUTE);
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.timepicker,
                null);

        DatePickDialogBuilder builder = new DatePickDialogBuilder(this);

        final DatePickController inputDate = new DatePickController(layout);
        inputDate.dateView = builder.getDateView();
        // 设置当前时间
        inputDate.setDate(year, month - 1, day, hour, min);

        final AlertDialog dialog = DialogFactory.createAlertDialog(this, "选择时间")
                .setView(layout)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int mo = inputDate.getMonth();
                                int da = inputDate.getDay();
                                int hour = inputDate.getHour();
                                int min = inputDate.getMinute();
                                int year = inputDate.getYear();

                                GregorianCalendar now = new GregorianCalendar();
                                GregorianCalendar pickedDate = new GregorianCalendar(
                                        year, mo - 1, da, hour, min);
                                // pickedDate has zero seconds while now keeps its seconds, so
                                // picking the current minute counts as past: at 10:30:15, a pick
                                // of 10:30 is refused. A refused pick leaves endTime unchanged.
                                boolean isPassed = pickedDate.compareTo(now) == -1;
                                if (isPassed) {
                                    SoltaviaUtils.showToast("不能设置为过去的时间",
                                            10);
                                } else {
                                    setEndTime(pickedDate);
                                    // A picked time matches no preset, so every preset highlight
                                    // is cleared.
                                    selectJobTimeButton(null);
                                }

                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 用户选择不进行任何操作
                    }
                }).show();

        // The title is refreshed from the controller on every change, and once right after the
        // dialog is shown, so it follows the current selection.
        inputDate.setOnTimeChangedListener(new DatePickController.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(int _year, int _month, int _day,
                                      int _hour, int _minute) {
                dialog.setTitle(inputDate.getTitle());
            }
        });
        dialog.setTitle(inputDate.getTitle());


    }

    /**
     * 定时时间的设定
     *
     * @param customButton 定时按钮
     * @param num          按钮序号，从1开始
     */
    private void setupJobTimeButton(LinearLayout customButton, final int num) {

        // Uses the same three-per-row sizing as the reminder buttons.
        int width = (int) (SoltaviaUtils.getScreenWidthMinus(this, 20) * 0.333f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width * 0.65);
        customButton.setLayoutParams(layoutParams);


        // 无期限无设定时间
        if (num == 3) {
            // Button 3 stores no tag; it sets endTime to null, which a cyclic job may not have.
            customButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 长期重复，不能设置无期限
                    if (!jobCycle.equals("")) {
                        SoltaviaUtils.showToast("循环任务不能设置为无期限",
                                10);
                    } else {
                        setEndTime(null);
                        selectJobTimeButton((LinearLayout) v);
                    }

                }
            });
        } else {
            customButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tags are computed once, in this method, when the screen is created, so
                    // presets are relative to that moment rather than to the click.
                    GregorianCalendar targetDate = (GregorianCalendar) v.getTag();

                    if (targetDate != null) {
                        setEndTime(targetDate);
                        selectJobTimeButton((LinearLayout) v);
                    }

                }
            });
            // Presets: 1 is now plus two hours; 2 is today at 18:00; 4 to 6 are tomorrow at 9:00,
            // 12:00 and 18:00; 7 to 9 are the day after at those hours; 10 to 12 are those hours
            // on this Friday or next Monday. Except in case 1, minutes are set to 0 but seconds
            // are kept from now, and they appear in the formatted result.
            GregorianCalendar targetDate = new GregorianCalendar();
            switch (num) {
                case 1:
                    targetDate.add(
                            GregorianCalendar.HOUR_OF_DAY,
                            2);
                    break;
                case 2:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    int hour = targetDate
                            .get(GregorianCalendar.HOUR_OF_DAY);
                    // From 18:00 on, the target would not be ahead of now. The listener above is
                    // therefore replaced by one that only shows a toast; the tag is still set
                    // below, but no click reads it.
                    if (hour < 18) {
                        targetDate.set(
                                GregorianCalendar.HOUR_OF_DAY,
                                18);
                    } else {
                        customButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                SoltaviaUtils
                                        .showToast("不能设置为过去的时间",
                                                10);
                            }
                        });
                    }
                    break;
                case 4:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    targetDate.add(
                            GregorianCalendar.DAY_OF_MONTH,
                            1);
                    targetDate.set(
                            GregorianCalendar.HOUR_OF_DAY,
                            9);
                    break;
                case 5:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    targetDate.add(
                            GregorianCalendar.DAY_OF_MONTH,
                            1);
                    targetDate.set(
                            GregorianCalendar.HOUR_OF_DAY,
                            12);
                    break;
                case 6:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    targetDate.add(
                            GregorianCalendar.DAY_OF_MONTH,
                            1);
                    targetDate.set(
                            GregorianCalendar.HOUR_OF_DAY,
                            18);
                    break;
                case 7:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    targetDate.add(
                            GregorianCalendar.DAY_OF_MONTH,
                            2);
                    targetDate.set(
                            GregorianCalendar.HOUR_OF_DAY,
                            9);
                    break;
                case 8:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    targetDate.add(
                            GregorianCalendar.DAY_OF_MONTH,
                            2);
                    targetDate.set(
                            GregorianCalendar.HOUR_OF_DAY,
                            12);
                    break;
                case 9:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);
                    targetDate.add(
                            GregorianCalendar.DAY_OF_MONTH,
                            2);
                    targetDate.set(
                            GregorianCalendar.HOUR_OF_DAY,
                            18);
                    break;
                case 10:
                case 11:
                case 12:
                    targetDate.set(
                            GregorianCalendar.MINUTE,
                            0);

                    String timeDescription = "";
                    TextView textView = null;
                    if (num == 10) {
                        timeDescription = timeDescription
                                + "上午";

                        targetDate.set(
                                GregorianCalendar.HOUR_OF_DAY,
                                9);
                        textView = (TextView) customButton
                                .findViewById(R.id.set_job_time_text10);
                    } else {
                        if (num == 11) {
                            timeDescription = timeDescription
                                    + "中午";

                            targetDate.set(
                                    GregorianCalendar.HOUR_OF_DAY,
                                    12);
                            textView = (TextView) customButton
                                    .findViewById(R.id.set_job_time_text11);
                        } else if (num == 12) {
                            timeDescription = timeDescription
                                    + "下午";

                            targetDate.set(
                                    GregorianCalendar.HOUR_OF_DAY,
                                    18);
                            textView = (TextView) customButton
                                    .findViewById(R.id.set_job_time_text12);
                        }
                    }
                    int dayOfWeek = targetDate
                            .get(GregorianCalendar.DAY_OF_WEEK);

                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2 to 5 is Monday to
                    // Thursday. On a Wednesday, the target becomes the Friday two days later at
                    // the chosen hour.
                    if (dayOfWeek >= 2 && dayOfWeek <= 5) {
                        // 周一到周四：本周五
                        timeDescription = "周五";

                        targetDate.set(
                                GregorianCalendar.DAY_OF_WEEK,
                                6);
                    } else {
                        // 其余：下周一
                        timeDescription = "下周一";

                        // Friday, Saturday and Sunday first move one week forward and then to
                        // Monday within that week; from a Friday this lands on the Monday three
                        // days later. The week that set resolves within follows the calendar's
                        // first-day-of-week setting.
                        targetDate.add(
                                GregorianCalendar.DAY_OF_WEEK_IN_MONTH,
                                1);
                        targetDate.set(
                                GregorianCalendar.DAY_OF_WEEK,
                                2);
                    }

                    // textView is only found for numbers 10 to 12, which are the only cases that
                    // reach this line.
                    textView.setText(timeDescription);
                    break;
            }
            // Every preset except 3 ends with its target time as its tag, which the click listener
            // reads back.
            customButton.setTag(targetDate);
        }
    }


    /**
     * Orders reminder tag strings by their integer value, ascending; finishWithResult uses it to
     * sort the returned list.
     */
    public class RemindComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            String remind1 = (String) lhs;
            String remind2 = (String) rhs;

            return (compareRemindValues(remind1, remind2));

        }

        public int compareRemindValues(String remind1, String remind2) {

            // Strings that do not parse as integers count as 0 and sort together with "0".
            int minutes1 = SoltaviaUtils.parseIntOrDefault(remind1, 0);
            int minutes2 = SoltaviaUtils.parseIntOrDefault(remind2, 0);

            // 注意这里是从小到大
            int result = 0;
            // Equal values give 0, and Collections.sort is stable, so equal tags keep their
            // selection order.
            if (minutes1 < minutes2)
                result = -1;
            else if (minutes1 > minutes2)
                result = 1;

            return (result);

        }

    }

}
