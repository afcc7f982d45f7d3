package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Umeng feedback SDK, which is not rebuilt: syncing and opening the
 * feedback screen only write a log line under the tag "FeedbackAgent"; nothing is sent.
 */
public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        Log.i(TAG, "sync");
    }

    /**
     * Only logs; Umeng's agent opens its feedback screen.
     */
    public void startFeedbackActivity() {
        Log.i(TAG, "startFeedbackActivity");
    }
}
