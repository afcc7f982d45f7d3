/*
 * Opens the deadline-and-reminder screen with time, cycle and reminder extras through open(),
 * presses its buttons through tap(), and checks the result intent sent back when the title bar's
 * right button is pressed. tap() idles the main looper after each click, so posted work is
 * finished before the next step. day() builds the expected date strings from the local clock, so
 * the assertions hold whatever day the tests run.
 */
package com.soltavia.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.soltavia.activity.SetJobEndAndRemindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** The deadline and reminders screen. */
@RunWith(RobolectricTestRunner.class)
public class DeadlineScreenTest {

    /**
     * The reminders come in as varargs, so calling with none passes an empty list.
     */
    private SetJobEndAndRemindActivity open(String time, String cycle, String... reminders) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.soltavia.lite", SetJobEndAndRemindActivity.class.getName());
        intent.putExtra("INTENT_JOB_TIME_KEY", time);
        intent.putExtra("INTENT_JOB_CYCLE_KEY", cycle);
        // Copied into an ArrayList because putStringArrayListExtra takes that type, not the
        // fixed-size list Arrays.asList returns.
        intent.putStringArrayListExtra("INTENT_JOB_REMIND_KEY", new ArrayList<String>(Arrays.asList(reminders)));
        return Robolectric.buildActivity(SetJobEndAndRemindActivity.class, intent).setup().get();
    }

    private static void tap(SetJobEndAndRemindActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, day(1, "12:00") gives tomorrow's yyyy-MM-dd date followed by a space and 12:00;
     * the calendar handles month and year rollover.
     */
    private static String day(int plusDays, String time) {
        GregorianCalendar c = new GregorianCalendar();
        c.add(GregorianCalendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
    }

    @Test
    public void presetAndTwoRemindersComeBackSortedAndAFourthIsRefused() {
        // Opened with no time, no cycle and one reminder, 5.
        SetJobEndAndRemindActivity screen = open("", "", "5");
        tap(screen, R.id.set_job_time_btn5);
        tap(screen, R.id.set_job_remind_time_result_root);
        // These taps try to add three more reminders; the second makes three in all, so the third
        // is refused with a toast.
        tap(screen, R.id.set_remind_time_btn10);
        tap(screen, R.id.set_remind_time_btn3);
        tap(screen, R.id.set_remind_time_btn12);
        assertEquals("你最多只能设定3次提醒", ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.groups_titlebar_right_btn);

        Intent result = shadowOf(screen).getResultIntent();
        // The screen finishes with result code 2.
        assertEquals(2, shadowOf(screen).getResultCode());
        // Only the first 16 characters, date plus hours and minutes, are compared, so the seconds
        // are not checked.
        assertEquals(day(1, "12:00"), result.getStringExtra("INTENT_JOB_TIME_KEY").substring(0, 16));
        // Reminders come back in numeric order; a string sort would put "10" and "1440" before
        // "5".
        assertEquals("[5, 10, 1440]", result.getStringArrayListExtra("INTENT_JOB_REMIND_KEY").toString());
        // Opening with an empty cycle gives back cycle "0".
        assertEquals("0", result.getStringExtra("INTENT_JOB_CYCLE_KEY"));
    }

    @Test
    public void customPickerRefusesAPastTimeAndTakesAFutureOne() {
        SetJobEndAndRemindActivity screen = open("", "");
        tap(screen, R.id.set_job_time_root);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = (DatePicker) picker.findViewById(R.id.day);
        GregorianCalendar yesterday = new GregorianCalendar();
        yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
        // Sets the picker to yesterday's date; confirming must be refused with a toast.
        date.updateDate(yesterday.get(GregorianCalendar.YEAR), yesterday.get(GregorianCalendar.MONTH), yesterday.get(GregorianCalendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能设置为过去的时间", ShadowToast.getTextOfLatestToast());

        tap(screen, R.id.set_job_time_root);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        date = (DatePicker) picker.findViewById(R.id.day);
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker1);
        GregorianCalendar later = new GregorianCalendar();
        // A date 40 days ahead at 07:45 is taken and comes back with :00 seconds added.
        later.add(GregorianCalendar.DAY_OF_MONTH, 40);
        date.updateDate(later.get(GregorianCalendar.YEAR), later.get(GregorianCalendar.MONTH), later.get(GregorianCalendar.DAY_OF_MONTH));
        time.setCurrentHour(7);
        time.setCurrentMinute(45);
        // The dialog title already ends with the chosen time before the positive button is
        // pressed.
        assertTrue(picker.toString(), shadowOf(picker).getTitle().toString().endsWith("07:45"));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen, R.id.groups_titlebar_right_btn);
        assertEquals(day(40, "07:45:00"), shadowOf(screen).getResultIntent().getStringExtra("INTENT_JOB_TIME_KEY"));
    }

    @Test
    public void repeatingTaskKeepsADeadlineAndAsksTheScope() {
        // The quick-dialog time has no seconds; the result must return it with :00 appended.
        String quickDialogTime = day(3, "10:30");
        SetJobEndAndRemindActivity screen = open(quickDialogTime, "every_day", "0");
        // The preset that clears the deadline is refused for a repeating task, so the incoming
        // time stays.
        tap(screen, R.id.set_job_time_btn3);
        assertEquals("循环任务不能设置为无期限", ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.groups_titlebar_right_btn);
        // Saving a repeating task asks for a scope; item 1 is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(quickDialogTime + ":00", result.getStringExtra("INTENT_JOB_TIME_KEY"));
        // The every_day cycle given on opening comes back as "1".
        assertEquals("1", result.getStringExtra("INTENT_JOB_CYCLE_KEY"));
    }
}
