/*
 * Loads posters for views and notifications from three places in turn: a bitmap map in memory,
 * files in FileCache named per url, and the network. DisplayImage answers from memory at once.
 * Otherwise it queues loadBitmap on a pool shared by every loader, which reads the file or
 * downloads into it, keeps the bitmap in memory and posts it to the view on the main thread. The
 * view-to-url map lets that posted step drop a bitmap whose view has since been handed another
 * url.
 */
package com.elvovia.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads posters from memory, else from the file cache, else from the network into the file
 * cache.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Static, so all loader instances share these three worker threads and at most three loads run
     * at once.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * The url each view was last handed, so a late download does not replace a newer poster.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Bound to the main looper, because views may only be changed there and the loads run on
     * worker threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FileCache fileCache;
    /**
     * Used only in log lines, to tell which loader failed; the one-argument constructor passes
     * "app".
     */
    private final String caller;

    public ImageLoader(Context context) {
        this(context, "app");
    }

    public ImageLoader(Context context, String caller) {
        this.fileCache = new FileCache(context);
        this.caller = caller;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before the memory check, so a download still running for an earlier url finds
        // this newer url at the check below and leaves the view alone.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        executorService.submit(new Runnable() {
            public void run() {
                final Bitmap loaded = loadBitmap(url);
                // When nothing can be had, nothing is cached or posted and the view keeps what it
                // shows.
                if (loaded == null)
                    return;
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    public void run() {
                        // E.g. orange then purple handed to one view: the map holds purple, so the
                        // orange result is skipped whenever it finishes, though it stays in
                        // memory.
                        if (url.equals(imageViews.get(imageView)))
                            imageView.setImageBitmap(loaded);
                    }
                });
            }
        });
    }

    /**
     * Downloads the image into the file cache now, so a notification can show it later.
     */
    public void storeBitmapInCache(String url) {
        // Downloads even when the file already exists, overwriting it; the result flag is ignored.
        download(url, fileCache.getFile(url));
    }

    /**
     * The bitmap from the file cache, else downloaded into it; null when it can't be had.
     */
    public Bitmap loadBitmap(String url) {
        File file = fileCache.getFile(url);
        Bitmap bitmap = decode(file);
        // A missing file, or one BitmapFactory cannot decode, gives null from decode; either way
        // the file is fetched again and decoded once more.
        if (bitmap == null && download(url, file))
            bitmap = decode(file);
        return bitmap;
    }

    private Bitmap decode(File file) {
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private boolean download(String url, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                Utils.CopyStream(is, os);
            } finally {
                conn.disconnect();
            }
            return true;
        } catch (Exception e) {
            Utils.debugMessage(TAG, caller + ": no image for '" + url + "': " + e);
            // A failed copy can leave part of a file behind; deleting it keeps a later decode from
            // finding it, so loadBitmap returns null instead.
            file.delete();
            return false;
        }
    }
}
