package com.solmevia.service;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class RepeatingToast {
    public static void showRepeatingToast(final Context context, final int requestCode) {

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                // Re-posts itself every requestCode milliseconds with no stop, starting 3000 ms
                // after the call.
                handler.postDelayed(this, requestCode);
                Toast.makeText(context, requestCode, Toast.LENGTH_SHORT).show();
            }
        };

        handler.postDelayed(r, 3000);
    }
}
