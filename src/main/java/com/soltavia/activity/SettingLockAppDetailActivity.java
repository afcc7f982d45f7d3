/*
 * A screen for drawing or changing the gesture lock pattern, with a mode chosen by the stored hash
 * loaded in onCreate. With no hash stored, the user draws a pattern twice, and it is saved only if
 * both drawings match. With a hash stored, the user must first draw the old pattern; a match
 * switches to set mode, and three wrong tries log the user out.
 */
package com.soltavia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.utility.HashUtils;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.custom.lockpattern.LocusPassWordView;
import com.soltavia.lite.R;

/**
 * 绘制，或修改密码页面 设置界面。
 * 
 */
public class SettingLockAppDetailActivity extends GroupsBaseActivity {
    private LocusPassWordView passWordView;
    private LinearLayout titleLeftBtn;
    private TextView titleMidText;
    private TextView toastText;

    /**
     * The first drawing in set mode; empty means the next drawing is the first of the pair.
     */
    private String firstDraw = "";
    /**
     * The stored hash, or empty in set mode; it is set to empty once the old pattern is verified.
     */
    private String savedPsw;
    /**
     * Wrong old-pattern attempts allowed before logout.
     */
    private int remainingTries = 3;

    @Override
    public void onProfileCheck(boolean isLogin) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock_app_detail);
        savedPsw = UserSessionStore.getLockPasswordHash();
        initViews();
    }

    public void initViews() {

        titleLeftBtn = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
        titleLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingLockAppDetailActivity.this.finish();
            }
        });
        titleMidText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
        titleMidText.setText("手势密码");
        passWordView = (LocusPassWordView) findViewById(R.id.pass_word_view);
        passWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String psw) {
                // 绘制密码以后，回调事件
                passWordView.clearPassword(300L);
                if (savedPsw.equals("")) {
                    // 如果是绘制密码类
                    if (firstDraw.equals("")) {
                        // 如果第一次稿纸为空
                        // 保存密码
                        firstDraw = psw;
                        // 重新绘制
                        toastText.setText("请重复绘制");
                    } else {
                        // A second drawing that matches saves the pattern and closes the screen. A
                        // mismatch resets firstDraw, so the user starts over with a new pair.
                        if (firstDraw.equals(psw)) {
                            UserSessionStore.saveLockPassword(firstDraw);
                            // 如果设置密码跟第一次一样。设置成功
                            SoltaviaUtils.showToast("设置密码成功", 10);
                            SettingLockAppDetailActivity.this.finish();
                        } else {
                            // 不同
                            SoltaviaUtils.showToast("两次设置密码不同,请重新绘制", 10);
                            firstDraw = "";
                            toastText.setText("请绘制新的手势密码");
                        }
                    }
                } else {
                    // 修改密码，先验证旧密码
                    if (savedPsw.equals(HashUtils.hash(UserSessionStore.KEY_PREFIX + psw))) {
                        // Emptying savedPsw turns the next completions into the set-mode flow
                        // above.
                        savedPsw = "";
                        toastText.setText("请绘制新的手势密码");
                        toastText.setTextColor(0xff333333);
                    } else {
                        // Starting from 3, the first and second wrong drawings leave 2 and then 1,
                        // each shown in the message; the third reaches 0 and logs out.
                        remainingTries -= 1;
                        if (remainingTries == 0) {
                            // 重新登录
                            logoutAndRestart();
                        } else {
                            toastText.setText("手势密码不正确，请重新绘制(还可以再尝试" + remainingTries + "次)");
                            toastText.setTextColor(0xfff24f53);
                        }
                    }
                }

            }
        });
        // Assigned after the listener is registered; the listener only runs when the user finishes
        // a drawing, after initViews has returned.
        toastText = (TextView) findViewById(R.id.login_toast);
        if (savedPsw.equals("")) {
            toastText.setText("请绘制手势密码");
        } else {
            toastText.setText("请绘制旧手势密码");
        }
    }

    /**
     * Clears the current user, finishes this screen and opens the home task.
     */
    public void logoutAndRestart() {
        SoltaviaUtils.showToast("请重新登录", 10);
        UserSessionStore.setCurrentUser(null);
        UserSessionStore.setCurrentUser(null);
        SettingLockAppDetailActivity.this.finish();
        ActivityNavigator.openHomeTask(SettingLockAppDetailActivity.this);
        SettingLockAppDetailActivity.this.finish();
    }

    @Override
    public void onDataReceived(Object content) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
