/*
 * Checks under Robolectric that the resources built into the app and the generated ids in R agree:
 * the splash layout inflates by its R id to a RelativeLayout whose root carries the expected id,
 * and the app name string resolves by its id.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apk that aapt builds and R.java agree on ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourceApkTest {

    @Test
    public void splashLayoutLoadsByItsRJavaId() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.activity_init, null);
        assertTrue(root instanceof RelativeLayout);
        assertEquals(R.id.init_root, root.getId());
        assertEquals("Soltavia 待办", app.getString(R.string.app_name));
    }
}
