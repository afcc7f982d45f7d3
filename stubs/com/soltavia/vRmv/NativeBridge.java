package com.soltavia.vRmv;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the native packer bridge, which no registry serves. Both calls do nothing:
 * on the splash screen, Back does not finish the screen.
 */
public final class NativeBridge {

    public static void setContext(Context context) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
