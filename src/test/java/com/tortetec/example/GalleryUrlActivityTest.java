/*
 * Drives the photo pager opened from the file list against a local NTK camera session. setUp puts
 * three photos on the card, taken five minutes apart. open waits for the grid to hold all three,
 * taps one, and builds the pager from the intent that tap started. The helpers read the "n/total"
 * counter, swipe pages, and confirm a delete through the latest alert dialog before polling for a
 * toast or a counter value. The tests cover page counting, downloads with a progress dialog, and
 * which camera answers remove a page.
 */
package com.tortetec.example;

import static com.tortetec.example.NtkSession.local;
import static com.tortetec.example.NtkSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.tortetec.touchgallery.GalleryWidget.GalleryViewPager;
import com.zenvitor.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The NTK camera's photo pages (GalleryUrlActivity) opened from the file list. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUrlActivityTest {

    private NtkSession ntk;
    private File p1, p2, p3;
    private GalleryUrlActivity gallery;

    @Before
    public void setUp() throws Exception {
        ntk = new NtkSession();
        // The minute offsets set the order. The assertions below show the pages run newest first,
        // so position 0 is p3 and position 2 is p1.
        p1 = ntk.photo("2016_0101_120000_001.JPG", 0);
        p2 = ntk.photo("2016_0101_120500_002.JPG", 5);
        p3 = ntk.photo("2016_0101_121000_003.JPG", 10);
    }

    @After
    public void tearDown() {
        ntk.close();
    }

    /** The file list's photo at pos tapped, its pages on screen. */
    private void open(int pos) throws Exception {
        final FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.photo_wall);
        // The listing arrives from the camera asynchronously, so a tap before all three cells
        // exist would hit a partial list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        grid.performItemClick(null, pos, pos);
        // The pager is built from the very intent the tap started, so it gets whatever extras the
        // list passed.
        gallery = Robolectric.buildActivity(GalleryUrlActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private String counter() {
        return ((TextView) gallery.findViewById(R.id.advert_view_text)).getText().toString();
    }

    private void swipeTo(int page) {
        ((GalleryViewPager) gallery.findViewById(R.id.advert_view_pager)).setCurrentItem(page);
        // Idling 500 ms lets the pager's scroll and page-change callbacks run before the counter
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void delete(final Callable<Boolean> done) throws Exception {
        // Clearing the last toast keeps a previous delete's message from satisfying this wait.
        ShadowToast.reset();
        gallery.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(done);
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private Callable<Boolean> counterIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deleting the only remaining page closes the activity, so the counter may never
                // show the text; finishing also ends the wait.
                return text.equals(counter()) || gallery.isFinishing();
            }
        };
    }

    @Test
    public void swipeCountsPagesAndDownloadsOneWithProgress() throws Exception {
        // Position 1 in the list is the middle page, hence "2/3". Index 2 is p1, as the download
        // check shows.
        open(1);
        assertEquals("2/3", counter());
        swipeTo(2);
        assertEquals("3/3", counter());

        gallery.findViewById(R.id.down).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // Once the dialog closes, its progress must have reached 100 rather than stopping partway.
        assertEquals(100, progress.getProgress());
        assertArrayEquals(Files.readAllBytes(p1.toPath()), Files.readAllBytes(local(p1.getName()).toPath()));
    }

    @Test
    public void deleteRemovesThePageOnlyWhenTheCameraAnswersZero() throws Exception {
        open(2);
        // While the camera records, it refuses the delete, so the page must stay.
        ntk.camera.setRecording(true);
        delete(toast("删除错误，请重试")); // "-5"
        ntk.camera.setRecording(false);
        // Removing p1 from the card behind the app's back makes the camera report no such file.
        assertTrue(p1.delete());
        delete(toast("Delete failed")); // "-1": no such file
        assertEquals("3/3", counter());

        swipeTo(1);
        // Page 2 of 3 (p2) is deleted, and the pager steps back to the first of the two that
        // remain.
        delete(counterIs("1/2")); // "0": one page back
        assertFalse(p2.exists());
        // The request carries the card path A:\CARDV\PHOTO\ URL-encoded, followed by the file
        // name.
        assertTrue(ntk.camera.requests.contains("/?custom=1&cmd=4003&str=A%3A%5CCARDV%5CPHOTO%5C" + p2.getName()));
        assertFalse(gallery.isFinishing());
        // p3 is now the only page, so deleting it empties the pager and the activity finishes.
        delete(counterIs("")); // the first page: the pages close
        assertTrue(gallery.isFinishing());
        assertFalse(p3.exists());
    }

    @Test
    public void deletingTheLastPageShowsTheNewLastPage() throws Exception {
        open(2);
        // The wait ends once the total reads 2. The shown page must then be the new last one, 2/2,
        // not the first.
        delete(() -> counter().endsWith("/2"));
        assertEquals("2/2", counter());
        assertFalse(p1.exists());
    }

    @Test
    public void downloadMakesTheAlbumFolderWhenItIsGone() throws Exception {
        open(0);
        for (File p : new File[] {p1, p2, p3}) {
            // Thumbnail downloads write under the album folder, so they are allowed to finish
            // before that folder is removed.
            waitFor(() -> local("THUMB/" + p.getName()).exists());
        }
        // local("") is the album folder itself, which is deleted along with everything in it.
        TestMedia.delete(local(""));
        gallery.findViewById(R.id.down).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // Position 0 is the newest photo, p3.
        assertArrayEquals(Files.readAllBytes(p3.toPath()), Files.readAllBytes(local(p3.getName()).toPath()));
    }
}
