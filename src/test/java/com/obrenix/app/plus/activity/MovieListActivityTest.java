/*
 * Checks the screen listing the camera's files, using a card that holds two photos and one video.
 * setUp puts the files, connects, and opens MovieListActivity through open, which clicks the
 * camera screen's pb button, stops the camera screen and waits until the static listAll holds
 * three files and thumbIndex has reached 3. The tests cover the order and which viewer a tap
 * opens, selecting and deleting, download, and thumbnail loading across a pause and a scroll.
 * listAll, thumbIndex and ImagePagerTextFragment.isDelete are static, so every screen instance and
 * every test reads and writes the same values.
 */
package com.obrenix.app.plus.activity;

import static com.obrenix.app.plus.activity.UnSession.started;
import static com.obrenix.app.plus.activity.UnSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The camera's files (grid, thumbnails, select, delete, download, play, view). */
@RunWith(RobolectricTestRunner.class)
public class MovieListActivityTest {
    /**
     * The dates in the names make PHOTO2 newer than PHOTO1; setUp puts the files in the order
     * PHOTO1, VIDEO, PHOTO2, so any ordering seen comes from the screen.
     */
    static final String PHOTO1 = "/DCIM/PHOTO/20240101_120000_0001.jpg";
    static final String PHOTO2 = "/DCIM/PHOTO/20240102_120000_0002.jpg";
    static final String VIDEO = "/DCIM/VIDEO/20240103_120000_0003.mp4";
    private UnSession un;
    private ActivityController<CameraMain> camera;
    private MovieListActivity list;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        un = new UnSession();
        for (String path : new String[] {PHOTO1, VIDEO, PHOTO2}) {
            un.put(path);
        }
        camera = un.connect();
        list = open(un, camera);
        grid = (GridView) list.findViewById(R.id.photo_wall);
    }

    /** The file screen, from the camera screen's `pb` button, with every thumbnail asked for. */
    static MovieListActivity open(UnSession un, ActivityController<CameraMain> camera) throws Exception {
        camera.get().findViewById(R.id.pb).performClick();
        Intent intent = started(camera.get());
        // The camera screen is stopped but kept alive; tearDown destroys it.
        camera.pause().stop();
        MovieListActivity list = Robolectric.buildActivity(MovieListActivity.class, intent).setup().get();
        waitFor(() -> MovieListActivity.listAll.size() == 3 && MovieListActivity.thumbIndex == 3);
        return list;
    }

    @After
    public void tearDown() {
        camera.destroy();
        un.close();
    }

    private void tap(int position) {
        // The click goes through the grid's own item listener with a freshly built cell, and
        // UnSession.idle() runs before any started intent is read.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        UnSession.idle();
    }

    @Test
    public void photosComeFirstThenVideosAndEachOpensItsViewer() throws Exception {
        List<FileEntity> all = MovieListActivity.listAll;
        // Photos come first, the newer before the older, then the video.
        assertEquals(PHOTO2 + " " + PHOTO1 + " " + VIDEO,
                all.get(0).getPath() + " " + all.get(1).getPath() + " " + all.get(2).getPath());
        String base = "http://" + un.host + ":80";
        // The video's thumbnail URL uses THUMB/VIDEO with .bmp in place of .mp4.
        assertEquals(base + "/THUMB/VIDEO/20240103_120000_0003.bmp", all.get(2).getFileThumbUrl());
        assertEquals(3, grid.getAdapter().getCount());

        tap(2);
        Intent play = started(list);
        assertEquals(PLVideoViewAmbaActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the full URL (host, port 80 and path), the bare card path, and
        // mediaCodec 2.
        assertEquals(base + VIDEO, play.getStringExtra("videoUrl"));
        assertEquals(VIDEO, play.getStringExtra("videoPath"));
        assertEquals(2, play.getIntExtra("mediaCodec", 0));

        tap(1);
        Intent view = started(list);
        assertEquals(ReviewsImageActivity.class.getName(), view.getComponent().getClassName());
        // The image viewer gets the tapped position 1 and a list of only the two photos, without
        // the video.
        assertEquals(1, view.getIntExtra("imageposition", -1));
        assertEquals(2, ((List<?>) view.getSerializableExtra("imagereview")).size());
    }

    @Test
    public void selectedFilesAreDeletedOneByOne() throws Exception {
        // With nothing selected, delete only shows the gallery_no_file_selected toast.
        list.findViewById(R.id.deletePhoto).performClick();
        assertEquals(list.getString(R.string.gallery_no_file_selected), ShadowToast.getTextOfLatestToast());
        // After the long press, taps at 0 and 2 leave PHOTO2 and the video selected, shown as "2
        // of 3 selected".
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        tap(0);
        tap(2);
        assertEquals("2 of 3 selected", ((TextView) list.findViewById(R.id.totalNumText)).getText().toString());
        list.findViewById(R.id.deletePhoto).performClick();
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The delete is done when one file is left and isDelete is back to false; both deleted
        // files must also be gone from the card.
        waitFor(() -> MovieListActivity.listAll.size() == 1 && !ImagePagerTextFragment.isDelete);
        assertEquals(PHOTO1, MovieListActivity.listAll.get(0).getPath());
        assertFalse(new File(un.card, PHOTO2).exists() || new File(un.card, VIDEO).exists());
    }

    @Test
    public void downloadTakesTheSelection() throws Exception {
        list.findViewById(R.id.downPhoto).performClick();
        assertEquals(list.getString(R.string.gallery_no_file_selected), ShadowToast.getTextOfLatestToast());
        // After two editToggle clicks, download starts FileDownLoadActivity with all three files
        // in its download extra.
        list.findViewById(R.id.editToggle).performClick();
        list.findViewById(R.id.editToggle).performClick();
        // This cell is drawn in the current state and then reused below to draw row 1.
        View cell = grid.getAdapter().getView(0, null, grid);
        list.findViewById(R.id.downPhoto).performClick();
        Intent down = started(list);
        assertEquals(FileDownLoadActivity.class.getName(), down.getComponent().getClassName());
        assertEquals(3, ((List<?>) down.getSerializableExtra("download")).size());
        // A third toggle returns to playback mode, where a tap on the video at 2 opens the player
        // instead of selecting it.
        list.findViewById(R.id.editToggle).performClick();
        // a row drawn selected, reused for a file in playback mode, shows it unselected
        cell = grid.getAdapter().getView(1, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.photo_bg).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.edit_icon).getVisibility());
        tap(2);
        assertEquals(PLVideoViewAmbaActivity.class.getName(), started(list).getComponent().getClassName());
    }

    @Test
    public void thumbnailsGoOnAfterAPauseAndAfterAScrollAndTheListChangesOnTheMainThread() throws Exception {
        // compareAndSet only moves the flag from false, so a single off-main clear() leaves it
        // true for good.
        AtomicBoolean offMain = new AtomicBoolean();
        // listAll is swapped for a list whose clear() notes the calling thread, so every reload of
        // the list is checked.
        MovieListActivity.listAll = new ArrayList<FileEntity>() {
            @Override
            public void clear() {
                offMain.compareAndSet(false, Looper.myLooper() != Looper.getMainLooper());
                super.clear();
            }
        };
        // A second screen is built without an intent and works on the same static list.
        ActivityController<MovieListActivity> again = Robolectric.buildActivity(MovieListActivity.class).setup();
        // The screen is paused after the first thumbnail, and loading must pick up again after the
        // resume until thumbIndex reaches 3.
        waitFor(() -> MovieListActivity.thumbIndex == 1);
        again.pause();
        UnSession.settle(); // the wait for the next thumbnail sees the pause
        again.resume();
        waitFor(() -> MovieListActivity.thumbIndex == 3);

        // the user scrolls, then a delete elsewhere reloads the list and the grid lays out again
        GridView g = (GridView) again.get().findViewById(R.id.photo_wall);
        // A fling followed by idle is fed straight to the screen's scroll listener, without moving
        // the grid.
        again.get().onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        again.get().onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With isDelete set, the next pause and resume reload the list, which calls clear() on the
        // checking list.
        ImagePagerTextFragment.isDelete = true;
        again.pause().resume();
        waitFor(() -> MovieListActivity.thumbIndex == 3);
        // No clear() anywhere in this test may have run off the main looper.
        assertFalse(offMain.get());
        again.pause().stop().destroy();
    }
}
