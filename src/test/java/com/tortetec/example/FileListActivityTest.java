/*
 * Tests FileListActivity against a camera run by NtkSession. The session holds files created
 * through photo and video with time offsets and records every request path in camera.requests.
 * open builds the activity with an ActivityController, waits for the loading panel to disappear
 * and idles the main looper briefly. That idle lets the grid lay out the children that tap and the
 * long clicks use. Downloads and thumbnails land at phone paths from NtkSession.local, and tests
 * poll for them with exists and copied. tearDown closes the session after each test.
 */
package com.tortetec.example;

import static com.tortetec.example.NtkSession.local;
import static com.tortetec.example.NtkSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.tortetec.util.FileEntity;
import com.zenvitor.filedownload.FileDownLoadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The NTK camera's files (FileListActivity). */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    private static final String P1 = "2016_0101_120000_001.JPG";
    private static final String P2 = "2016_0101_120500_002.JPG";
    private static final String V3 = "2016_0101_121000_003.MP4";

    private NtkSession ntk;
    private ActivityController<FileListActivity> screen;
    private FileListActivity list;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        ntk = new NtkSession();
    }

    @After
    public void tearDown() {
        ntk.close();
    }

    /** FileListActivity on screen with the camera's list loaded. */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(FileListActivity.class).setup();
        list = screen.get();
        grid = (GridView) list.findViewById(R.id.photo_wall);
        // The loading panel goes away once the listing has finished or failed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE;
            }
        });
        layout();
    }

    /**
     * A 100 ms idle runs the layout and adapter updates the screen has posted. click calls it
     * after every click so grid children match the adapter.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((FileEntity) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void tap(int pos) {
        // Clicks the laid-out child at pos, so layout must have run since the adapter last
        // changed.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        layout();
    }

    private static Callable<Boolean> exists(final File f) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f.exists();
            }
        };
    }

    private static Callable<Boolean> copied(final File original, final File copy) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Completion is judged by equal length, since the copy grows as it downloads.
                return copy.length() == original.length();
            }
        };
    }

    @Test
    public void filesShowNewestFirstWithThumbnailsAndAPhotoOpensTheGallery() throws Exception {
        // The offsets 0, 5 and 10 make P2 newer than P1, which matches the expected P2, P1 order.
        ntk.photo(P1, 0);
        ntk.photo(P2, 5);
        ntk.video(V3, 10);
        open();

        // The screen's first two requests must be exactly these two, in this order.
        assertEquals(Arrays.asList("/?custom=1&cmd=3001&par=2", "/?custom=1&cmd=3015"), new ArrayList<String>(ntk.camera.requests).subList(0, 2));
        // The photo tab shows only photos, newest first, so the video is not listed here.
        assertEquals(Arrays.asList(P2, P1), names());
        waitFor(exists(local("THUMB/" + P1)));
        waitFor(exists(local("THUMB/" + P2)));
        // Thumbnails are fetched by requesting each file's own path with cmd=4001.
        assertTrue(ntk.camera.requests.contains("/CARDV/PHOTO/" + P1 + "?custom=1&cmd=4001"));

        tap(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        // The gallery receives the whole list plus the tapped position. Entry 1 is P1, addressed
        // by its camera URL.
        List<FileEntity> data = (List<FileEntity>) intent.getSerializableExtra("listData");
        assertEquals(NtkSession.url("CARDV/PHOTO/" + P1), data.get(1).getUrl());
    }

    @Test
    public void videoTabListsVideosAndOneOpensThePlayer() throws Exception {
        ntk.photo(P1, 0);
        ntk.video(V3, 10);
        open();

        ((ViewGroup) list.findViewById(R.id.photo_video)).getChildAt(1).performClick();
        // The second child of photo_video is the video tab. After switching, the grid lists only
        // V3.
        layout();
        assertEquals(Arrays.asList(V3), names());
        waitFor(exists(local("THUMB/" + V3)));

        tap(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PLVideoViewAmbaActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the video's camera URL under videoPath.
        assertEquals(NtkSession.url("CARDV/MOVIE/" + V3), intent.getStringExtra("videoPath"));
        assertEquals(2, intent.getIntExtra("mediaCodec", 0));
    }

    @Test
    public void selectAllDownloadsThenDeletesTheSelection() throws Exception {
        File p1 = ntk.photo(P1, 0);
        File p2 = ntk.photo(P2, 5);
        File v3 = ntk.video(V3, 10);
        open();

        click(R.id.select_all); // edit mode
        click(R.id.select_all); // all selected
        assertEquals("2 of 2 selected", ((TextView) list.findViewById(R.id.totalNumText)).getText().toString());
        // The photo tab is active, so select-all covers only the two photos. The video is neither
        // downloaded nor deleted.
        click(R.id.downPhoto);
        Intent download = shadowOf(list).getNextStartedActivity();
        assertEquals(FileDownLoadActivity.class.getName(), download.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the download screen is
        // built from its Intent.
        final FileDownLoadActivity downloader = Robolectric.buildActivity(FileDownLoadActivity.class, download).setup().get();
        waitFor(copied(p1, local(P1)));
        waitFor(copied(p2, local(P2)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloader.isFinishing(); // its "Saved in" toast shown
            }
        });

        // With a selection still held, editToggle raises the delete confirmation.
        click(R.id.editToggle);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 0 && "Deleted".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The delete names the file by a card path; %3A and %5C are the URL escapes of ':' and
        // '\'.
        assertTrue(ntk.camera.requests.contains("/?custom=1&cmd=4003&str=A%3A%5CCARDV%5CPHOTO%5C" + P1));
        assertFalse(p1.exists() || p2.exists());
        assertTrue(v3.exists());
    }

    @Test
    public void longPressStartsSelectingAndTapsToggle() throws Exception {
        ntk.photo(P1, 0);
        ntk.photo(P2, 5);
        open();
        TextView count = (TextView) list.findViewById(R.id.totalNumText);

        // With nothing selected, download shows only a toast and starts nothing, as the last
        // assert confirms.
        click(R.id.downPhoto);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals("1 of 2 selected", count.getText().toString());
        tap(1);
        assertEquals("2 of 2 selected", count.getText().toString());
        // Deselecting both files leaves selection mode, and the counter is hidden.
        tap(1);
        tap(0);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void onlyJpgMp4AndMovNamesAreListed() throws Exception {
        ntk.photo("a.Jpg", 0);
        ntk.photo("b.jpg", 1);
        ntk.video("c.mov", 2);
        ntk.video("d.MOV", 3);
        ntk.video("e.mp4", 4);
        ntk.video("f.THM", 5);
        open();

        // Of the photos, only b.jpg is listed and a.Jpg is not.
        assertEquals(Arrays.asList("b.jpg"), names());
        ((ViewGroup) list.findViewById(R.id.photo_video)).getChildAt(1).performClick();
        // Of the videos, e.mp4 and d.MOV are listed, newest first, while c.mov and f.THM are left
        // out.
        assertEquals(Arrays.asList("e.mp4", "d.MOV"), names());
    }

    @Test
    public void unreachableCameraGivesAnEmptyList() throws Exception {
        ntk.photo(P1, 0);
        // The camera is stopped before the screen opens. The list comes up empty, and editToggle
        // then shows "No files".
        ntk.camera.stop();
        open();

        assertEquals(0, grid.getAdapter().getCount());
        click(R.id.editToggle);
        assertEquals("No files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshOnResumeChangesTheListOnlyWhenTheGridIsTold() throws Exception {
        ntk.photo(P1, 0);
        open();
        waitFor(exists(local("THUMB/" + P1)));
        ntk.photo(P2, 5);
        // This snapshot lets the loop below find only the threads started by the resume.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        // Holding the camera's monitor makes the refresh's reply wait until resume has returned.
        synchronized (ntk.camera) { // the camera answers once the screen is back
            screen.pause().resume();
        }
        // Joins each new "Thread-" thread for up to 20 s, so the refresh has finished and posted
        // its result.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(20000); // the refresh, done: its result handed to the screen
            }
        }
        // The refreshed list is handed over, but the grid still shows one file until the main
        // looper runs the update.
        assertEquals(1, grid.getAdapter().getCount());
        layout();
        assertEquals(Arrays.asList(P2, P1), names());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnFileAndSelection() throws Exception {
        File p1 = ntk.photo(P1, 0);
        ntk.photo(P2, 5);
        open();
        waitFor(exists(local("THUMB/" + P1)));
        waitFor(exists(local("THUMB/" + P2)));
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0); // P2 selected
        final View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.photo_bg).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageOf(row) != R.drawable.empty_photo; // P2's thumbnail shown
            }
        });
        // Deleting both P1's thumbnail and the file itself leaves the row nothing to load for P1.
        assertTrue(local("THUMB/" + P1).delete() && p1.delete()); // P1's thumbnail cannot be had
        // The row that showed the selected P2 is reused for P1. It must drop the selection mark
        // and fall back to the placeholder image.
        grid.getAdapter().getView(1, row, grid);
        layout();
        assertEquals(View.GONE, row.findViewById(R.id.photo_bg).getVisibility());
        assertEquals(R.drawable.empty_photo, imageOf(row));
    }

    /**
     * Returns the resource id the row's thumbnail drawable was created from; empty_photo is the
     * placeholder.
     */
    private static int imageOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.photo_pb)).getDrawable()).getCreatedFromResId();
    }
}
