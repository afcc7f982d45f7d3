/*
 * Empty no-ops; Umeng's real agent records and uploads usage events.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics SDK, which is not rebuilt: the calls the app makes, as
 * static no-ops. Nothing is recorded or sent.
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }
}
