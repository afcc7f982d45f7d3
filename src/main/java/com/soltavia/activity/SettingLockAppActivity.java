/*
 * A gesture-lock settings screen whose switch image shows whether a lock pattern hash is stored.
 * refreshLockState reads that hash and sets the image, a Boolean tag and the visibility of the
 * change-pattern row. Tapping the switch either clears the stored pattern or opens the drawing
 * screen.
 */
package com.soltavia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.UserSessionStore;
import com.soltavia.lite.R;

/**
 * 手势密码页面
 * 
 */
public class SettingLockAppActivity extends GroupsBaseActivity {

    private LinearLayout titleLeftBtn;
    private TextView titleMidText;

    ImageView lockSwitchImg;
    RelativeLayout pswRootLayout;

    @Override
    public void onProfileCheck(boolean isLogin) {
        // Redraws the switch and the change row from the stored hash each time the base activity
        // checks the profile.
        refreshLockState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock_app);
        initViews();
    }

    public void initViews() {

        titleLeftBtn = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
        titleLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingLockAppActivity.this.finish();
            }
        });
        titleMidText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
        titleMidText.setText("手势密码");

        lockSwitchImg = (ImageView) findViewById(R.id.setting_psw_enable_img);
        // The click reads the Boolean tag that refreshLockState stores. When it is true, the
        // pattern is cleared and the screen redrawn at once. When it is false, the drawing screen
        // opens instead.
        lockSwitchImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时候.判断当前状态.
                if ((Boolean) v.getTag()) {
                    // 如果是打开的，
                    UserSessionStore.clearLockPassword();
                    refreshLockState();
                } else {

                    ActivityNavigator.openSettingLockAppDetail(SettingLockAppActivity.this);
                    // 绘制密码
                }
            }
        });

        pswRootLayout = (RelativeLayout) findViewById(R.id.setting_psw_root);
        // The change row is only visible while a pattern is stored, so this click always opens the
        // drawing screen in verify-old-pattern mode.
        pswRootLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 绘制密码，或者修改密码
                ActivityNavigator.openSettingLockAppDetail(SettingLockAppActivity.this);
            }
        });

    }

    // 刷新锁界面
    public void refreshLockState() {
        // An empty hash means no lock is set: the switch shows off, the tag is false and the
        // change row is hidden.
        if (UserSessionStore.getLockPasswordHash().equals("")) {
            lockSwitchImg.setImageResource(R.drawable.icon_off);
            // 如果 为空。
            lockSwitchImg.setTag(false);
            pswRootLayout.setVisibility(View.GONE);
        } else {
            lockSwitchImg.setImageResource(R.drawable.icon_on);
            lockSwitchImg.setTag(true);
            pswRootLayout.setVisibility(View.VISIBLE);
        }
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
