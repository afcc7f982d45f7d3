package com.woniu.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.soltavia.activity.IKanApplication;
import com.soltavia.base.BitmapCache;
import com.soltavia.base.SoltaviaUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small working replacement for the app's in-house image loader (com.woniu.image), which no
 * registry serves. A bitmap already in the given cache is shown at once. Otherwise the default
 * bitmap, if any, is shown, the image is loaded off the main thread (a file is decoded, an http
 * URL is fetched and decoded) and an IKanApplication.ImageLoadTask goes to the handler given to
 * setResultHandler, which caches the bitmap and sets it on the view. A later request for the same
 * view cancels the earlier one.
 */
public class ImageLoader {
    private static ImageLoader instance = null;
    private static Handler resultHandler = null;

    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final WeakHashMap<ImageView, IKanApplication.ImageLoadTask> pending =
            new WeakHashMap<ImageView, IKanApplication.ImageLoadTask>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static void setResultHandler(Handler handler) {
        resultHandler = handler;
    }

    public void displayUrl(String url, ImageView view, Bitmap defaultBitmap, BitmapCache cache) {
        display(url, view, defaultBitmap, cache, true);
    }

    public void displayFile(String path, ImageView view, Bitmap defaultBitmap, BitmapCache cache) {
        display(path, view, defaultBitmap, cache, false);
    }

    /**
     * An http or https address is fetched, anything else is read as a file path.
     */
    public void displayImage(String url, ImageView view, Bitmap defaultBitmap, BitmapCache cache) {
        // No address (the photo viewer passes none): the view keeps the bitmap it shows.
        if (url == null) {
            return;
        }
        display(url, view, defaultBitmap, cache, SoltaviaUtils.isHttpUrl(url));
    }

    private void display(final String url, ImageView view, Bitmap defaultBitmap, BitmapCache cache,
            final boolean remote) {
        IKanApplication.ImageLoadTask earlier = pending.remove(view);
        if (earlier != null) {
            earlier.setCancelled(true);
        }
        Bitmap cached = cache != null ? cache.peekCachedBitmap(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultBitmap != null) {
            view.setImageBitmap(defaultBitmap);
        }
        final IKanApplication.ImageLoadTask task =
                new IKanApplication.ImageLoadTask(url, view, null, defaultBitmap, cache);
        pending.put(view, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.bitmap = remote ? fetch(url) : BitmapCache.decodeFile(url);
                if (resultHandler != null) {
                    resultHandler.obtainMessage(0, task).sendToTarget();
                }
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
