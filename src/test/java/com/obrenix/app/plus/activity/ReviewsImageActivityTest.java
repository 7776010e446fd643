/*
 * Drives the photo viewer against a UnSession camera whose card holds two photos and a video. Each
 * test opens the file list from the connected camera screen, taps a grid tile, and builds the
 * viewer from the intent the list started, parcelled as a real screen would receive it. The first
 * test follows the counter, the download and settings buttons and a confirmed delete through to
 * the card. The second recreates the viewer after the network drops and checks where its dialogs
 * end up. setUp puts the files on the card before connecting, and tearDown destroys the camera
 * screen before closing the session.
 */
package com.obrenix.app.plus.activity;

import static com.obrenix.app.plus.activity.MovieListActivityTest.PHOTO1;
import static com.obrenix.app.plus.activity.UnSession.started;
import static com.obrenix.app.plus.activity.UnSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.tortetec.util.FileEntity;
import com.zenvitor.filedownload.FileDownLoadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

/** A photo of the camera opened from the file screen (counter, download, settings, delete). */
@RunWith(RobolectricTestRunner.class)
public class ReviewsImageActivityTest {
    /**
     * Owns the temporary card folder, the file server and Main; setUp makes a fresh one for every
     * test so static state and files never carry over.
     */
    private UnSession un;
    private ActivityController<CameraMain> camera;

    @Before
    public void setUp() throws Exception {
        un = new UnSession();
        // Each path becomes a real file written by ffmpeg: a .jpg frame for the photos and a 2 s
        // .mp4 for the video.
        for (String path : new String[] {PHOTO1, MovieListActivityTest.PHOTO2, MovieListActivityTest.VIDEO}) {
            un.put(path);
        }
        // Taps Main's connect button, builds CameraMain from the intent Main started and idles the
        // main looper once.
        camera = un.connect();
    }

    @After
    public void tearDown() {
        // The camera screen goes first, because close then stops Main and the server and deletes
        // the card folder.
        camera.destroy();
        un.close();
    }

    @Test
    public void photoViewerCountsDownloadsAndDeletes() throws Exception {
        MovieListActivity list = MovieListActivityTest.open(un, camera);
        GridView grid = (GridView) list.findViewById(R.id.photo_wall);
        // The asserts below show that tile 1 opens PHOTO1 as the second of two viewable entries,
        // hence a counter of 2/2 and PHOTO1 as the first file handed to the download screen.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Reads the intent back from a Parcel, so any extra that cannot be parcelled fails here
        // rather than on a device.
        Intent intent = started(list);
        ReviewsImageActivity r = Robolectric.buildActivity(ReviewsImageActivity.class, intent).setup().get();
        TextView counter = (TextView) r.findViewById(R.id.advert_view_text);
        // The counter is filled asynchronously; waitFor runs the looper in 20 ms steps until it
        // reads 2/2, failing after 60 s.
        waitFor(() -> "2/2".equals(counter.getText().toString()));

        r.findViewById(R.id.down).performClick();
        Intent down = started(r);
        assertEquals(FileDownLoadActivity.class.getName(), down.getComponent().getClassName());
        // The download extra is a serialized List of FileEntity; the cast only checks List because
        // element types are not checked at run time.
        List<?> files = (List<?>) down.getSerializableExtra("download");
        assertEquals(PHOTO1, ((FileEntity) files.get(0)).getPath());
        r.findViewById(R.id.setting).performClick();
        assertEquals(CameraSetting.class.getName(), started(r).getComponent().getClassName());

        r.findViewById(R.id.delete).performClick();
        // Delete asks first; tapDialog clicks the positive button of the latest AlertDialog and
        // idles the looper.
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The UnSession constructor resets this static flag to false, so only this delete can set
        // it.
        waitFor(() -> ImagePagerTextFragment.isDelete);
        // With one photo gone, one of one remains: 2/2 becomes 1/1.
        assertEquals("1/1", counter.getText().toString());
        // Only the photo on screen is removed; the other photo stays on the card.
        assertFalse(new File(un.card, PHOTO1).exists());
        assertTrue(new File(un.card, MovieListActivityTest.PHOTO2).exists());
    }

    @Test
    public void aViewerRebuiltByARotationWorksForTheNewScreen() throws Exception {
        MovieListActivity list = MovieListActivityTest.open(un, camera);
        GridView grid = (GridView) list.findViewById(R.id.photo_wall);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ActivityController<ReviewsImageActivity> r = Robolectric.buildActivity(ReviewsImageActivity.class,
                started(list)).setup();
        // the Wi-Fi drops (no mobile data either): each viewer fragment made tells so on its screen
        ConnectivityManager cm = (ConnectivityManager) r.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network as well, nothing can take over from the Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Destroys the current viewer and builds a new one on the same controller, so the
        // fragments are made again on the new instance.
        r.recreate();
        UnSession.idle();
        // At least one dialog must have been shown for the loop below to check anything.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Each dialog's context is unwrapped to its base Activity; a dialog still tied to the
            // destroyed pre-rotation viewer fails here.
            assertFalse(((Activity) ((ContextWrapper) d.getContext()).getBaseContext()).isDestroyed());
        }
    }
}
