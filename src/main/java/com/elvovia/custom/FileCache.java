package com.elvovia.custom;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Date;

/**
 * The folder the posters are kept in, one file per image url.
 */
public class FileCache {

    private static final String TAG = FileCache.class.getSimpleName();
    /**
     * Posters for tomorrow's notifications are stored up to two days before they are shown, so
     * only files older than that are cleared.
     */
    private static final long MAX_AGE_MILLIS = 3L * 24 * 60 * 60 * 1000;

    private File cacheDir;

    /**
     * External storage is used when it can be written (after WRITE_EXTERNAL_STORAGE is granted),
     * the app's own cache folder otherwise.
     */
    public FileCache(Context context) {
        // The external folder is tried only while storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "FilmsOpTV");
        }
        // The app's cache folder is used when the external folder is missing, can't be made or
        // can't be written.
        if (cacheDir == null || !(cacheDir.isDirectory() || cacheDir.mkdirs()) || !cacheDir.canWrite()) {
            cacheDir = context.getCacheDir();
        }
    }

    public File getFile(String url) {
        // Naming the file by the url's hash gives one file per url and keeps url characters out of
        // the file name.
        return new File(cacheDir, Utils.md5(url));
    }

    public void clearOldCache() {
        // listFiles gives null when the folder can't be read.
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;

        // Files older than the cutoff are deleted. With a three-day cutoff, a file four days old
        // is deleted and one two days old is kept.
        long oldest = new Date().getTime() - MAX_AGE_MILLIS;
        for (File f : files) {
            if (f.isFile() && f.lastModified() < oldest) {
                Utils.debugMessage(TAG, "delete " + f.getName());
                f.delete();
            }
        }
    }
}
