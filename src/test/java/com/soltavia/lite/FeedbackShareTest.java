/*
 * Builds the settings and home screens and taps their feedback, share and web-link entries. Each
 * outcome is read from the shadow application's started intents, the clipboard, the toast or the
 * log. share() opens the share dialog again every time, because each choice is found on the latest
 * dialog. Share texts are compared against R.string.share_content.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, recommending the app and the web pages from settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackShareTest {
    /**
     * The test application whose shadow records started activities and popup windows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void feedbackRowOpensTheFeedbackService() {
        // Clears the log first, so the last FeedbackAgent entry must come from this tap.
        ShadowLog.clear();
        settings().findViewById(R.id.setting_fadeback_btn).performClick();
        assertEquals("startFeedbackActivity",
                ShadowLog.getLogsForTag("FeedbackAgent").get(ShadowLog.getLogsForTag("FeedbackAgent").size() - 1).msg);
    }

    /** Taps the promote row, then the share choice, and returns the intent it sends. */
    private Intent share(Activity settings, int choice) {
        settings.findViewById(R.id.setting_promote_btn).performClick();
        // The choice id is looked up on the dialog that the promote tap just opened.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachShareChoiceSendsTheShareText() {
        Activity settings = settings();
        String text = app.getString(R.string.share_content);

        // The SMS choice sends a plain view intent with the mms-sms type and the text in sms_body,
        // not a chooser.
        Intent sms = share(settings, R.id.share_message_btn);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(text, sms.getStringExtra("sms_body"));

        int[] choosers = { R.id.share_email_btn, R.id.share_circle_btn, R.id.share_weixin_btn, R.id.share_qq_btn };
        for (int choice : choosers) {
            Intent chooser = share(settings, choice);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Only the prefix is checked, so a channel may add more after the share text.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
        }

        settings.findViewById(R.id.setting_promote_btn).performClick();
        // The copy choice starts no activity; it puts the text on the clipboard and shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_url_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productSiteRowOpensItsAddress() {
        settings().findViewById(R.id.setting_soltavia_btn).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The product site row must open exactly this address.
        assertEquals("http://www.notes-app.example", view.getDataString());
    }

    @Test
    public void teamSiteMenuItemOpensItsAddress() {
        Activity home = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        home.findViewById(R.id.menu).performClick();
        // The team entry is found in the popup window the menu tap opened.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.team_btn).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.team-site.example", view.getDataString());
    }
}
