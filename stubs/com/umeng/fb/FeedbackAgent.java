package com.umeng.fb;

import android.content.Context;

/**
 * Plain stand-in for the Umeng feedback SDK, which is not rebuilt: syncing and opening the
 * feedback screen do nothing.
 */
public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
