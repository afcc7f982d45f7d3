package com.solmevia.service;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class RepeatingToast {
    public static Handler showRepeatingToast(final Context context, final int intervalMs) {

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                // Re-posts itself every intervalMs milliseconds, starting 3000 ms after the call,
                // until the caller removes the returned handler's callbacks.
                handler.postDelayed(this, intervalMs);
                Toast.makeText(context, String.valueOf(intervalMs), Toast.LENGTH_SHORT).show();
            }
        };

        handler.postDelayed(r, 3000);
        return handler;
    }
}
