/*
 * Checks that a size-limited bitmap cache evicts by use count. With 50,000 bytes of room for
 * 20,000-byte bitmaps, adding a third must evict exactly one: the one never read.
 */
package com.obrenix.hd.app.universalimageloader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsingFreqLimitedMemoryCacheTest {

    private static Bitmap bitmap() {
        // 100 x 50 pixels at 4 bytes each for ARGB_8888.
        return Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888); // 20,000 bytes
    }

    @Test
    public void evictsTheLeastUsedBitmapWhenFull() {
        final List<Bitmap> evicted = new ArrayList<Bitmap>();
        // Overriding removeNext records each bitmap the parent picks for eviction and keeps its
        // choice.
        UsingFreqLimitedMemoryCache cache = new UsingFreqLimitedMemoryCache(50000) {
            @Override
            protected Bitmap removeNext() {
                Bitmap next = super.removeNext();
                evicted.add(next);
                return next;
            }
        };
        Bitmap used = bitmap();
        Bitmap unused = bitmap();
        cache.put("used", used);
        cache.put("unused", unused);
        // Reading used raises its use count above that of unused.
        cache.get("used");

        // 40,000 + 20,000 = 60,000 bytes is over the 50,000 limit, so one eviction must happen.
        cache.put("third", bitmap());

        assertEquals(1, evicted.size());
        assertSame(unused, evicted.get(0));
        assertSame(used, cache.get("used"));
    }
}
