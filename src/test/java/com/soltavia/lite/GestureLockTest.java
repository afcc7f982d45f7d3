/*
 * Sets, enforces and changes the gesture lock through the settings, lock-detail and lock screens,
 * drawing patterns with draw(). Each new screen is built from the intent the previous one started
 * (startNext), and lifecycle is driven through controllers, so the lock check that runs when the
 * app comes back to the front is exercised. UserSessionStore holds the stored pattern hash that
 * all these screens share, and the tests read it directly.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.LockAppActivity;
import com.soltavia.activity.SettingActivity;
import com.soltavia.activity.SettingLockAppActivity;
import com.soltavia.activity.SettingLockAppDetailActivity;
import com.soltavia.base.UserSessionStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock set from settings, enforced on return from idle. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Draws cells (1..9, left to right, top to bottom) on the 3x3 pattern view in one stroke. */
    static void draw(Activity activity, String cells) {
        View v = activity.findViewById(R.id.pass_word_view);
        // Uses the largest square centred in the view, so a non-square view still maps onto three
        // equal columns and rows.
        float side = Math.min(v.getWidth(), v.getHeight());
        float left = (v.getWidth() - side) / 2, top = (v.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int c = cells.charAt(i) - '1';
            // Cell '5' gives c = 4, column 4 % 3 = 1 and row 4 / 3 = 1, so the touch lands in the
            // centre of the middle third each way.
            float x = left + side / 3 * (c % 3 + 0.5f), y = top + side / 3 * (c / 3 + 0.5f);
            // The first cell is a touch-down and the rest are moves; the up is sent at the last
            // point, so a one-cell pattern is a down then an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length() - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idles so the pattern view's posted handling runs before the caller checks hints or
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity startNext(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Asserts the started screen is the expected one, then builds it from that same intent so
        // it sees the same extras.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void patternSetTwiceLocksOnReturnFromIdleUntilTurnedOff() {
        Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_lock_btn).performClick();
        ActivityController<SettingLockAppActivity> lockSettingsCtl = Robolectric.buildActivity(
                SettingLockAppActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity lockSettings = lockSettingsCtl.get();
        lockSettings.findViewById(R.id.setting_psw_enable_img).performClick();
        // Pausing mirrors the settings screen being covered by the detail screen it opens.
        lockSettingsCtl.pause();
        Activity detail = startNext(SettingLockAppDetailActivity.class);

        draw(detail, "1235789");
        // A second drawing that differs is refused and nothing is stored, so the hash stays empty.
        draw(detail, "1478");
        assertEquals("两次设置密码不同,请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserSessionStore.getLockPasswordHash());
        draw(detail, "1235789");
        draw(detail, "1235789");
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        // Two matching drawings store the pattern and finish the detail screen.
        assertTrue(detail.isFinishing());
        lockSettingsCtl.resume();

        // Away for a second, then back: the lock screen covers the app.
        lockSettingsCtl.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lockSettingsCtl.restart().resume();
        ActivityController<LockAppActivity> lockCtl = Robolectric.buildActivity(LockAppActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        LockAppActivity lock = lockCtl.get();
        draw(lock, "1478");
        // A wrong pattern shows the message inside the lock screen and keeps it open.
        assertEquals("手势密码不正确，请重新绘制",
                ((TextView) lock.findViewById(R.id.login_toast)).getText().toString());
        assertFalse(lock.isFinishing());
        draw(lock, "1235789");
        assertTrue(lock.isFinishing());
        lockCtl.pause();
        lockSettingsCtl.resume();
        // After a correct unlock, resuming must not start another lock screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Lock off: no lock screen after the next idle.
        lockSettings.findViewById(R.id.setting_psw_enable_img).performClick();
        assertEquals("", UserSessionStore.getLockPasswordHash());
        lockSettingsCtl.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lockSettingsCtl.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void changingAPatternNeedsTheOldOneAndThreeMissesLogOut() {
        // Stores a pattern first, so the detail screen opens asking for the old one.
        UserSessionStore.saveLockPassword("1235789");
        String old = UserSessionStore.getLockPasswordHash();
        Activity change = Robolectric.buildActivity(SettingLockAppDetailActivity.class).setup().get();
        TextView hint = (TextView) change.findViewById(R.id.login_toast);
        assertEquals("请绘制旧手势密码", hint.getText().toString());
        draw(change, "1478");
        // One miss leaves two attempts, so three tries are allowed in all.
        assertEquals("手势密码不正确，请重新绘制(还可以再尝试2次)", hint.getText().toString());
        // The old pattern is accepted, and the new one drawn twice replaces it.
        draw(change, "1235789");
        draw(change, "369");
        draw(change, "369");
        assertTrue(change.isFinishing());
        assertFalse(old.equals(UserSessionStore.getLockPasswordHash()));

        Activity guess = Robolectric.buildActivity(SettingLockAppDetailActivity.class).setup().get();
        // Clears earlier started intents, so the next one checked must come from this screen's
        // logout.
        shadowOf(app).clearNextStartedActivities();
        draw(guess, "1");
        draw(guess, "12");
        // The third wrong drawing logs the user out with a toast and starts the home screen.
        draw(guess, "123");
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeTaskActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
