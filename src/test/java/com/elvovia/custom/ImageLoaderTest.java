/*
 * Robolectric tests of poster loading: LazyAdapter rows, the last-url-wins rule of
 * ImageLoader.DisplayImage, loadBitmap and storeBitmapInCache on good and missing urls, and the
 * age limit of FileCache.clearOldCache. Images come from the address AppHost.prepare() gives, and
 * loads finish on worker threads, so each test waits with AppHost.idleUntil before looking at
 * views or files.
 */
package com.elvovia.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovia.moviestvnl.AppHost;
import com.elvovia.moviestvnl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String covers;

    @Before
    public void setUp() throws Exception {
        covers = AppHost.prepare().address() + "/covers/";
    }

    @Test
    public void lazyAdapterShowsTheRowNumberAndItsImage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LazyAdapter adapter = new LazyAdapter(activity, new String[] {covers + "blue.png", covers + "green.png"});
        // Position 1 with no recycled view, so the adapter inflates a new row for the second url.
        View row = adapter.getView(1, null, new FrameLayout(activity));

        assertEquals("item 1", ((TextView) row.findViewById(R.id.text)).getText().toString());
        ImageView image = row.findViewById(R.id.image);
        // The image arrives later from a worker thread; the cached file shows the download went
        // through FileCache.
        AppHost.idleUntil(() -> image.getDrawable() != null);
        assertTrue(new FileCache(context).getFile(covers + "green.png").exists());
    }

    @Test
    public void aViewKeepsTheImageOfTheLastUrlItWasHanded() {
        ImageLoader loader = new ImageLoader(context);
        FileCache cache = new FileCache(context);
        ImageView view = new ImageView(context);
        loader.DisplayImage(covers + "orange.png", view);
        // The same view gets a second url before the first load can finish.
        loader.DisplayImage(covers + "purple.png", view);
        // Both files existing means both downloads ran; the orange one is still loaded, only not
        // shown.
        AppHost.idleUntil(() -> view.getDrawable() != null
                && cache.getFile(covers + "orange.png").exists() && cache.getFile(covers + "purple.png").exists());
        int[] rounds = {0};
        // Thirty more idle rounds give a late orange result time to be posted, so the pixel check
        // below sees the final state.
        AppHost.idleUntil(() -> ++rounds[0] > 30);
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(30, 45);
        // The pixel must have the colour of the second url's image.
        assertEquals(Color.rgb(142, 36, 170), pixel);

        ImageView again = new ImageView(context);
        loader.DisplayImage(covers + "purple.png", again);
        // No waiting here: the bitmap comes from the loader's memory map, set during the first
        // load.
        assertNotNull("shown from memory at once", again.getDrawable());
    }

    @Test
    public void loadBitmapGivesNullAndNoFileWhenTheImageCannotBeHad() {
        ImageLoader loader = new ImageLoader(context, "ikbenservice");
        String missing = covers + "missing.png";
        // The failed download must leave no file, or a later load would try to decode it.
        assertNull(loader.loadBitmap(missing));
        assertFalse(new FileCache(context).getFile(missing).exists());

        // The caller name only shows in log lines; loading must work the same.
        loader.storeBitmapInCache(covers + "blue.png");
        assertTrue(new FileCache(context).getFile(covers + "blue.png").exists());
        assertNotNull(loader.loadBitmap(covers + "blue.png"));
    }

    @Test
    public void clearOldCacheDeletesOnlyFilesOlderThanTheNotificationsNeed() throws Exception {
        FileCache cache = new FileCache(context);
        File old = cache.getFile("http://host/old.png");
        File tomorrow = cache.getFile("http://host/tomorrow.png");
        // Empty files suffice: clearOldCache only looks at the modification time.
        new FileOutputStream(old).close();
        new FileOutputStream(tomorrow).close();
        long day = 24 * 60 * 60 * 1000L;
        // Four days old is past the three-day limit, so it is deleted.
        assertTrue(old.setLastModified(new Date().getTime() - 4 * day));
        // Two days old, as a poster stored ahead for a notification, so it is kept.
        assertTrue(tomorrow.setLastModified(new Date().getTime() - 2 * day));

        cache.clearOldCache();
        assertFalse(old.exists());
        assertTrue(tomorrow.exists());
    }
}
