/*
 * Robolectric tests of MyDownloadActivity, always reached the way a user reaches it: Main's
 * download button starts it, and the recorded intent builds it. TestMedia makes the album folder,
 * videos of a known length and photos of a given size. The video list fills asynchronously, so
 * tests poll until the row count matches. The tests cover video rows (name, length, size, a
 * thumbnail kept in THUMB and the default icon once it is gone), playing a video, the photo tab
 * count, opening a photo through a content URI, the recount after the viewer returns, and the
 * loading view going when there is nothing to list.
 */
package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrenix.app.R;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.zenvitor.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    /**
     * Clicks tvDownload on a real Main so the test uses the intent Main builds, not a hand-made
     * one.
     */
    private static MyDownloadActivity openFromMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tvDownload).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MyDownloadActivity.class, intent).setup().get();
    }

    /**
     * Polls for up to 5 s until the list has exactly rows children; a count that never matches
     * times out instead of passing early.
     */
    private static ListView videos(final MyDownloadActivity downloads, final int rows) throws Exception {
        final ListView list = (ListView) downloads.findViewById(R.id.lsv_play_list);
        TestMedia.waitFor(5000, () -> list.getChildCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Main's "download" lists the phone's videos (name, length) and plays one; the photos tab counts and opens the photos. */
    @Test
    public void downloadsListVideosAndPhotos() throws Exception {
        File dir = TestMedia.album();
        // A 4-second video, shown below as 04".
        File video = TestMedia.video(dir, "v.mp4", 4);
        File photo = TestMedia.photo(dir, "p.jpg", 40, 30);
        // A second photo, in png, makes the photo tab count "2 files".
        TestMedia.photo(dir, "q.png", 40, 30);
        MyDownloadActivity downloads = openFromMain();
        ListView list = videos(downloads, 1);
        assertEquals("v.mp4", text(list.getChildAt(0), R.id.txt_video_title));
        assertEquals("04\"", text(list.getChildAt(0), R.id.txt_video_duration));
        TestMedia.waitFor(10000, () -> { // FFmpeg's 440x240 frame, kept at half size
            Drawable icon = ((ImageView) list.getChildAt(0).findViewById(R.id.img_video_icon)).getDrawable();
            return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().getWidth() == 220;
        });
        new File(dir, "THUMB/v.mp4").delete(); // a row bound again with no thumbnail shows the default
        // Passing the current row as convertView makes the adapter refill that same view, as the
        // list does on rebinding, now with no thumbnail file.
        View row = list.getAdapter().getView(0, list.getChildAt(0), list);
        Drawable icon = ((ImageView) row.findViewById(R.id.img_video_icon)).getDrawable();
        assertNotEquals(220, ((BitmapDrawable) icon).getBitmap().getWidth());
        // The click starts the player; building it from that intent checks that the VideoView gets
        // the file's own path.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        PLVideoViewAmbaActivity player = Robolectric.buildActivity(PLVideoViewAmbaActivity.class, play).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        downloads.findViewById(R.id.tab_photo).performClick();
        // The tab switch posts work to the main looper; idling lets the count and grid fill before
        // they are read.
        ShadowLooper.idleMainLooper();
        TextView count = (TextView) downloads.findViewById(R.id.totalNumText);
        assertEquals("2 files", count.getText().toString());
        GridView grid = (GridView) downloads.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The photo is opened for a result, and the count is refreshed from the returned result.
        ShadowActivity.IntentForResult view = shadowOf(downloads).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        assertEquals("image/*", view.intent.getType());
        assertEquals("content", view.intent.getData().getScheme()); // the viewer reads the photo through the app
        // The content URI resolves to the same file: its stat size equals the photo's length in
        // bytes.
        assertEquals(photo.length(), downloads.getContentResolver().openFileDescriptor(view.intent.getData(), "r").getStatSize());
        // A photo added while the viewer is open is counted on return, so the count goes from 2 to
        // 3.
        TestMedia.photo(dir, "r.jpg", 40, 30);
        shadowOf(downloads).receiveResult(view.intent, Activity.RESULT_OK, null);
        assertEquals("3 files", count.getText().toString());
    }

    /**
     * Polls the window manager's views until no window holds img_loading_update, meaning the
     * loading view has been removed everywhere.
     */
    private static void loadingEnds(MyDownloadActivity downloads) throws Exception {
        final ShadowWindowManagerImpl windows = Shadow.extract(downloads.getSystemService(Context.WINDOW_SERVICE));
        TestMedia.waitFor(5000, () -> windows.getViews().stream().noneMatch(v -> v.findViewById(R.id.img_loading_update) != null));
    }

    /** With no album folder at all the loading view goes too. */
    @Test
    public void noAlbumFolderEndsTheLoading() throws Exception {
        // The album folder is removed before the screen opens, so there is nothing at all to scan.
        TestMedia.delete(TestMedia.album());
        loadingEnds(openFromMain());
    }

    /** With no video the loading view goes; photos the image viewer deleted leave the photos tab, down to none (the last with its folder). */
    @Test
    public void noVideoAndPhotosDeletedInTheViewer() throws Exception {
        File dir = TestMedia.album();
        File[] photos = {TestMedia.photo(dir, "p.jpg", 40, 30), TestMedia.photo(dir, "q.jpg", 40, 30)};
        MyDownloadActivity downloads = openFromMain();
        // Photos only: the video list stays empty, and the loading view must still go.
        loadingEnds(downloads);
        downloads.findViewById(R.id.tab_photo).performClick();
        ShadowLooper.idleMainLooper();
        final GridView grid = (GridView) downloads.findViewById(R.id.gridview);
        TextView count = (TextView) downloads.findViewById(R.id.totalNumText);
        // Two passes. With left = 1 there are 2 cells: delete photos[1] and expect "1 files". With
        // left = 0 there is 1 cell: delete the whole folder and expect "0 files".
        for (int left = 1; left >= 0; left--) {
            final int cells = left + 1;
            TestMedia.waitFor(5000, () -> grid.getChildCount() == cells);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult view = shadowOf(downloads).getNextStartedActivityForResult();
            TestMedia.delete(left == 0 ? dir : photos[left]);
            shadowOf(downloads).receiveResult(view.intent, Activity.RESULT_OK, null);
            assertEquals(left + " files", count.getText().toString());
        }
    }

    /** Lengths show as m'ss" (at least 01"), sizes in B, KB or MB with two decimals. */
    @Test
    public void lengthsAndSizes() throws Exception {
        final File dir = TestMedia.album();
        String[] names = {"a.mp4", "b.mp4", "c.mp4", "d.MOV"};
        // 0 B, 500 B, 1536 = 1.5 × 1024 B, and 2 << 20 = 2 × 1,048,576 B; the last name's
        // upper-case MOV extension is expected to be listed too.
        int[] sizes = {0, 500, 1536, 2 << 20};
        // 0 ms is still shown as 01"; 125,000 ms is 2'05"; 3,600,000 ms is 60'00", so minutes are
        // not carried into hours.
        int[] millis = {0, 59000, 125000, 3600000};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            // setLength makes a file of the given size with no real video content; TestMedia.know
            // supplies the duration for that path.
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            raf.setLength(sizes[i]);
            raf.close();
            TestMedia.know(f.getPath(), millis[i]);
        }
        ListView list = videos(openFromMain(), 4);
        String[][] shown = {{"01\"", "0B"}, {"59\"", "500.00B"}, {"2'05\"", "1.50KB"}, {"60'00\"", "2.00MB"}};
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            // Rows may come in any order, so each row's title is looked up in names to pick the
            // texts it should show.
            int at = java.util.Arrays.asList(names).indexOf(text(row, R.id.txt_video_title));
            assertEquals(shown[at][0], text(row, R.id.txt_video_duration));
            assertEquals(shown[at][1], text(row, R.id.txt_video_size));
        }
        // no thumbnail task may outlive the test: it would read the next test's storage
        TestMedia.waitFor(10000, () -> new File(dir, "THUMB").list().length == 4);
    }
}
