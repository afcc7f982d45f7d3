/*
 * Stores the application and its context in static fields, initialises the HTTP helper, and
 * installs handlers for network errors and loaded images. Static handlers let other code finish or
 * start an activity after a delay, or request the soft keyboard, by posting a message whose obj
 * carries the objects needed. The no-argument Handler constructor binds each static handler to the
 * looper of the thread that creates it.
 */
package com.soltavia.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.solmevia.config.AppConfig;
import com.solmevia.http.HttpHelper;
import com.soltavia.base.BitmapCache;
import com.soltavia.net.HttpStatusException;
import com.soltavia.net.NetErrorHandler;

public class IKanApplication extends Application {
    public final static String TAG = "IKanApplication";
    public static Application instance;
    public static Context appContext;

    /**
     * msg.obj must be a non-null ActivityView. Its activity supplies the input method service,
     * which is asked to show the keyboard implicitly for its view.
     */
    public static Handler inputHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ActivityView actView = (ActivityView) msg.obj;
            InputMethodManager inputManager = (InputMethodManager) actView
                    .getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(actView.getView(),
                    InputMethodManager.SHOW_IMPLICIT);
        }
    };

    private static Handler finishHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Activity act = (Activity) msg.obj;
            if (act != null) {
                act.finish();
            }
        }
    };
    private static Handler startActivityHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ActivityIntent actInt = (ActivityIntent) msg.obj;
            if (actInt != null && actInt.activity != null && actInt.intent != null) {
                actInt.activity.startActivity(actInt.intent);
            }
        }
    };

    /**
     * Posts the finish 150 ms later; what is set to 0, but the handler ignores it.
     */
    public static void finishActivityDelayed(Activity act) {
        Message msg = finishHandler.obtainMessage();
        msg.what = 0;
        msg.obj = act;
        finishHandler.sendMessageDelayed(msg, 150);
    }

    /**
     * Posts the start 200 ms later. The activity and intent travel in one ActivityIntent because a
     * message carries a single obj, and the handler skips it if either is null.
     */
    public static void startActivityDelayed(Activity act, Intent intent) {
        Message msg = startActivityHandler.obtainMessage();
        msg.what = 0;
        msg.obj = new ActivityIntent(act, intent);
        startActivityHandler.sendMessageDelayed(msg, 200);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;

        HttpHelper.getInstance().init(appContext);

        // 网络错误处理
        NetErrorHandler.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HttpStatusException e = (HttpStatusException) msg.obj;
                AppConfig.showToast(e.getMessage(), 10);
                super.handleMessage(msg);
            }
        });

        com.woniu.image.ImageLoader.setResultHandler(imageHandler);
    }

    /**
     * Caching and display are separate. A loaded bitmap is cached under its URL whenever a cache
     * callback exists, even for a cancelled task, but it is set on the target view only when the
     * task is not cancelled. defaultBitmap is not used here.
     */
    private static Handler imageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ImageLoadTask task = (ImageLoadTask) msg.obj;
            if (task != null && task.loadCallback != null && task.bitmap != null) {
                task.loadCallback.cacheBitmap(task.imageUrl, task.bitmap);// 加入缓存
            }
            if (task != null && task.targetView != null && !task.isCancelled()) {
                if (task.bitmap != null) {
                    task.targetView.setImageBitmap(task.bitmap);
                }
            }
        }
    };

    /**
     * Pairs an activity with the intent it should start, so both fit in one Message.obj.
     */
    static class ActivityIntent {
        public Activity activity = null;
        public Intent intent = null;

        public ActivityIntent(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }
    }

    /**
     * Pairs an activity with a view for inputHandler; the activity supplies the input method
     * service for that view.
     */
    public static class ActivityView {
        private Activity activity;
        private View view;

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    public static class ImageLoadTask {
        /**
         * 显示的图片
         */
        public Bitmap bitmap = null;
        /**
         * 默认图片
         */
        public Bitmap defaultBitmap = null;
        public ImageView targetView = null;
        /**
         * 图片的url，作为缓存的键
         */
        public String imageUrl = null;
        /**
         * 加载后的缓存回调
         */
        public BitmapCache loadCallback = null;

        /**
         * 取消后不再设置图片
         */
        private boolean cancelled = false;

        public ImageLoadTask(String imageUrl, ImageView targetView, Bitmap bitmap,
                             Bitmap defaultBitmap, BitmapCache loadCallback) {
            this.bitmap = bitmap;
            this.defaultBitmap = defaultBitmap;
            this.targetView = targetView;
            this.imageUrl = imageUrl;
            this.loadCallback = loadCallback;
        }

        /**
         * Once set, imageHandler still caches the bitmap but leaves the view unchanged.
         */
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

    }
}
