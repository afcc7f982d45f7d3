/*
 * Uses InitBaseActivity's fade timing as a launch step. When its handler gets a message with what
 * 1, it opens the home task screen, finishes without a transition and starts AlarmService. Back
 * presses and the base context are passed to NativeBridge.
 */
package com.soltavia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.solmevia.config.AppConfig;
import com.solmevia.service.AlarmService;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.vRmv.NativeBridge;

public class InitActivity extends InitBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.initDone = true;

        // The base class sends to this handler when its 200 ms animation ends, so it must be
        // assigned before then. Only what 1 is acted on; the values 2 and 3 that advanceInit can
        // send are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    ActivityNavigator.openHomeTask(InitActivity.this);
                    InitActivity.this.finish();
                    InitActivity.this.startAlarmService();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        System.out.println("InitActivity onNewIntent");
    }

    public void startAlarmService() {
        Log.i("InitActivity", "Init启动服务");
        Intent intent = new Intent(this, AlarmService.class);
        startService(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        NativeBridge.setContext(newBase);
    }

    @Override
    public void onBackPressed() {
        NativeBridge.onBackPressed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
