package com.zenvitor;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Photos and videos the tests make on the phone, and the phone's media framework told of them. */
public final class TestMedia {

    /** The app's album folder, ext/DCIM/ObreNix, made (and the app's FileProvider told of this test's storage). */
    public static File album() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache"); // kept from the first test that shared a file
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/ObreNix");
        dir.mkdirs();
        return dir;
    }

    /** A w x h photo, left half red, right half blue; PNG or JPEG by the name's extension. */
    public static File photo(File dir, String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return f;
    }

    /** A 160x120, 25 fps H.264 MP4 of the given length (a key frame each second), made by ffmpeg and known to the media shadows. */
    public static File video(File dir, String name, int seconds) throws Exception {
        File f = new File(dir, name);
        String out = run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=25:duration=" + seconds, "-c:v", "libx264", "-g", "25",
                "-pix_fmt", "yuv420p", "-f", "mp4", f.getPath());
        assertTrue("ffmpeg: " + out, f.length() > 0);
        know(f.getPath(), seconds * 1000);
        return f;
    }

    /** Tells MediaExtractor, MediaMetadataRetriever and MediaPlayer that path is a 160x120 25 fps video of durationMs. */
    public static void know(String path, int durationMs) {
        DataSource ds = DataSource.toDataSource(path);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 160, 120);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        ShadowMediaExtractor.addTrack(ds, format, new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** ffprobe's length of a video, in seconds. */
    public static double seconds(File f) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", f.getPath()).trim());
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Idles the main looper until done holds; fails after ms. */
    public static void waitFor(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
        String out = s.hasNext() ? s.next() : "";
        p.waitFor();
        return out;
    }
}
