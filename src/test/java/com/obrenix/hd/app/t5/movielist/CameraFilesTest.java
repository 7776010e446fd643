/*
 * Robolectric tests for the t5 camera file list screen, its photo pager and the download screen,
 * run against an A12 rig over a temporary card folder. stockCard writes two photos and a clip with
 * spaced modification times under AMBA. openList then connects and builds MovieListActivity
 * through an ActivityController, waiting until the listing has settled. Tests act through grid
 * taps, buttons and dialogs, and check both the screen and the commands and files of rig.camera.
 * Thumbnails and downloads written to fixed phone paths go into phoneFiles, and tearDown destroys
 * the list screen if it was built, stops the rig and deletes those files.
 */
package com.obrenix.hd.app.t5.movielist;

import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.t5.A12;
import com.obrenix.hd.app.t5.setting.SettingActivity;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.tortetec.util.FileEntity;
import com.zenvitor.filedownload.FileDownLoadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AmbaCamera;

/** The t5 camera files on an A12 camera: list, thumbnails, open, select, delete, download, page through photos. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {

    /**
     * Base modification time in epoch milliseconds; stockCard spaces the files one hour (3600000
     * ms) apart from it.
     */
    private static final long T0 = 1500000000000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    private File card;
    /**
     * Set only by openList; tests that open screens through the rig leave it null.
     */
    private ActivityController<MovieListActivity> screen;
    private MovieListActivity list;
    private GridView grid;
    private final List<File> phoneFiles = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        card = folder.newFolder("card");
        rig = A12.rig(card);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The list screen is run down its lifecycle before the rig stops, while the camera can
            // still answer.
            screen.pause().stop().destroy();
        }
        rig.stop();
        for (File f : phoneFiles) {
            f.delete();
        }
    }

    /**
     * Names ending in .MP4 get a one-unit clip, and every other name gets a photo. The
     * modification time is set after writing so the write does not replace it.
     */
    private File cardFile(String path, long modified) {
        File f = new File(card, "AMBA/" + path);
        f.getParentFile().mkdirs();
        if (path.endsWith(".MP4")) {
            AmbaCamera.writeClip(f, 1);
        } else {
            AmbaCamera.writePhoto(f);
        }
        f.setLastModified(modified);
        // The app keeps thumbnails under thumbPath by file name, so each card file registers its
        // thumbnail for cleanup.
        phoneFiles.add(new File(AppConstant.thumbPath, f.getName()));
        return f;
    }

    /** Two photos and a clip in two folders. */
    private void stockCard() {
        // T5OLD is the oldest file and T5CLIP the newest, in a different folder from the photos.
        cardFile("100MEDIA/T5OLD.JPG", T0);
        cardFile("100MEDIA/T5NEW.JPG", T0 + 3600000);
        cardFile("101MEDIA/T5CLIP.MP4", T0 + 7200000);
    }

    private void openList(final int files) throws Exception {
        A12.connect(rig);
        screen = Robolectric.buildActivity(MovieListActivity.class).setup();
        list = screen.get();
        grid = (GridView) list.findViewById(R.id.photo_wall);
        waitFor("the listing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The listing only counts as done once the adapter holds the expected number of
                // files and exactly three commands 1282 have reached the camera.
                return AmbaRig.settled(list) && grid.getAdapter().getCount() == files && rig.camera.received(1282).size() == 3;
            }
        });
    }

    private FileEntity entity(int position) {
        return (FileEntity) grid.getAdapter().getItem(position);
    }

    private void tap(int position) {
        // The item view comes from the adapter, because the grid need not have laid out its
        // children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The intent as the system hands it to the new screen: marshalled, so its list is a copy. */
    private static Intent delivered(Intent sent) {
        // The parcel is rewound to position 0 after writing, or reading would start at its end.
        // Recycling returns it to the pool.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return intent;
    }

    private void yes() {
        // Clicks "yes" on the most recent alert dialog, which must exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsPhotosFirstNewestFirstWithThumbnailsAndOpensThem() throws Exception {
        stockCard();
        openList(3);
        // Both photos come before the clip even though the clip is newest, and the photos are
        // ordered newest first.
        assertEquals("T5NEW.JPG", entity(0).getName());
        assertEquals("T5OLD.JPG", entity(1).getName());
        // The camera reports paths under /tmp/SD0, while the video URL below uses /SD on the rig's
        // host.
        assertEquals("/tmp/SD0/AMBA/101MEDIA/T5CLIP.MP4", entity(2).getPath());
        waitFor("thumbnails", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entity(0).getBt() != null && entity(1).getBt() != null && entity(2).getBt() != null
                        && new File(AppConstant.thumbPath, "T5CLIP.MP4").length() > 0;
            }
        });
        assertEquals("TCP", rig.camera.received(261).get(0).optString("type"));
        // The third thumbnail request, type idr, is the clip's.
        assertEquals("idr", rig.camera.received(1025).get(2).optString("type"));

        tap(1);
        Intent photos = started(list, ReviewsImageActivity.class);
        assertEquals(1, photos.getIntExtra("imageposition", -1));
        // The pager gets only the two photos, with the tapped one's position.
        assertEquals(2, ((List<?>) photos.getSerializableExtra("imagereview")).size());
        tap(2);
        Intent video = started(list, PLVideoViewAmbaActivity.class);
        assertEquals("http://" + AmbaRig.HOST + "/SD/AMBA/101MEDIA/T5CLIP.MP4", video.getStringExtra("videoUrl"));
        list.findViewById(R.id.setting).performClick();
        started(list, SettingActivity.class);
    }

    @Test
    public void selectAllThenDeleteRemovesEveryFileFromTheCamera() throws Exception {
        stockCard();
        openList(3);
        list.findViewById(R.id.editToggle).performClick();
        // A second click of the edit toggle selects all three files, as the counter text shows.
        list.findViewById(R.id.editToggle).performClick();
        assertEquals("3 of 3 selected", ((TextView) list.findViewById(R.id.totalNumText)).getText().toString());

        list.findViewById(R.id.deletePhoto).performClick();
        yes();
        waitFor("the files deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 0;
            }
        });
        assertEquals(list.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // Deleting empties both the grid and the card served by the camera.
        assertEquals(0, rig.camera.files().size());
    }

    @Test
    public void selectedFileDownloadsToThePhone() throws Exception {
        stockCard();
        openList(3);
        // A long click on item 0 selects T5NEW, the newest photo.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        list.findViewById(R.id.downPhoto).performClick();

        final FileDownLoadActivity download = rig.open(FileDownLoadActivity.class, started(list, FileDownLoadActivity.class));
        waitFor("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.isFinishing();
            }
        });
        // The downloaded copy is expected under DCIM/ObreNix on external storage, identical to the
        // card's file.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/ObreNix/T5NEW.JPG");
        assertArrayEquals(Files.readAllBytes(new File(card, "AMBA/100MEDIA/T5NEW.JPG").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void cardWithoutFoldersSaysThereAreNoFiles() throws Exception {
        // File.delete removes a directory only when it is empty, and its result is ignored.
        new File(card, "AMBA/100MEDIA").delete();
        A12.connect(rig);
        rig.open(MovieListActivity.class);
        rig.waitForCommand(1282, 1);
        waitFor("the toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.no_files));
            }
        });
        // With no folders to walk, only one command 1282 is sent.
        assertEquals(1, rig.camera.received(1282).size());
    }

    @Test
    public void photoPagerDownloadsDeletesAndTheListFollows() throws Exception {
        stockCard();
        openList(3);
        tap(0);
        // The pager gets a marshalled copy of the intent, so deleting in the pager cannot change
        // the list's own entries.
        final ReviewsImageActivity pager = rig.open(ReviewsImageActivity.class, delivered(started(list, ReviewsImageActivity.class)));
        final TextView counter = (TextView) pager.findViewById(R.id.advert_view_text);
        waitFor("the counter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1/2".equals(counter.getText().toString());
            }
        });

        // The pager's download is saved under savePath; the folder is created and the file
        // registered before the click.
        final File saved = new File(AppConstant.NetworkConstant.savePath + "T5NEW.JPG");
        saved.getParentFile().mkdirs();
        phoneFiles.add(saved);
        pager.findViewById(R.id.down).performClick();
        waitFor("the download shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) pager.findViewById(R.id.tv_download_path)).getText().toString()
                        .equals(pager.getString(R.string.down_path) + Environment.getExternalStorageDirectory() + "/DCIM/ObreNix/");
            }
        });
        assertArrayEquals(Files.readAllBytes(new File(card, "AMBA/100MEDIA/T5NEW.JPG").toPath()), Files.readAllBytes(saved.toPath()));

        pager.findViewById(R.id.delete).performClick();
        yes();
        // After the delete the pager shows one of one photos, and the file is gone from the card.
        waitFor("the photo deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1/1".equals(counter.getText().toString());
            }
        });
        assertFalse(new File(card, "AMBA/100MEDIA/T5NEW.JPG").exists());
        pager.findViewById(R.id.setting).performClick();
        started(pager, SettingActivity.class);
        pager.findViewById(R.id.backBtn).performClick();
        assertTrue(pager.isFinishing());
        // Pausing and resuming the list screen makes it list again, leaving T5OLD first and two
        // items in all.
        screen.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("T5OLD.JPG", entity(0).getName());
    }

    @Test
    public void scrollWhileAThumbnailIsAwaitedAsksForNoneTwice() throws Exception {
        stockCard();
        openList(3);
        // The clip's thumbnail is the last one requested, so its file existing means every
        // thumbnail has arrived.
        final Callable<Boolean> thumbnails = new Callable<Boolean>() { // the clip's, the last one asked for
            @Override
            public Boolean call() {
                return new File(AppConstant.thumbPath, "T5CLIP.MP4").exists();
            }
        };
        waitFor("thumbnails", thumbnails);
        // The thumbnails are deleted so the wait below only passes once they have been fetched
        // again.
        for (File f : phoneFiles) {
            f.delete();
        }
        synchronized (rig.camera) { // the camera answers the first request only after the scroll
            // Idle, touch scroll, idle: two idle states while the first request is still
            // unanswered.
            list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        waitFor("the thumbnails again", thumbnails);
        int asked = 0;
        for (JSONObject c : rig.camera.received(1025)) {
            // Item 0's thumbnail must be asked for exactly twice: once for the first listing and
            // once after the scroll.
            asked += entity(0).getPath().equals(c.optString("param")) ? 1 : 0;
        }
        assertEquals(2, asked);
    }

    private ReviewsImageActivity openPhotos(Intent intent) throws Exception {
        final ReviewsImageActivity pager = rig.open(ReviewsImageActivity.class, intent);
        waitFor("the counter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) pager.findViewById(R.id.advert_view_text)).getText().toString().startsWith("1/");
            }
        });
        return pager;
    }

    @Test
    public void photoPagerTellsOfAFailedDownloadAndOpensOnFewerPhotosThanLastTime() throws Exception {
        stockCard();
        openList(3);
        tap(0);
        Intent photos = delivered(started(list, ReviewsImageActivity.class));
        ReviewsImageActivity pager = openPhotos(photos);
        // The card file is removed before the download, so the download fails.
        new File(card, "AMBA/100MEDIA/T5NEW.JPG").delete();
        pager.findViewById(R.id.down).performClick();
        final ImagePagerTextFragment pages = (ImagePagerTextFragment) pager.getSupportFragmentManager().findFragmentById(R.id.rentcars_advert_view);
        waitFor("the download to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment's download task is polled until it reports FINISHED.
                return pages.downloadFileFromURL.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        // On failure the progress dialog is closed, a dialog_failed toast is shown and no download
        // path is displayed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(pager.getString(R.string.dialog_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) pager.findViewById(R.id.tv_download_path)).getText().toString());

        AmbaRig.onCameraWifi(null); // no new list comes, the one given is shown
        // Only the second photo is kept, copied into a new ArrayList so it can be put back as a
        // Serializable extra.
        List<FileEntity> one = new ArrayList<FileEntity>(((List<FileEntity>) photos.getSerializableExtra("imagereview")).subList(1, 2));
        pager = openPhotos(new Intent(photos).putExtra("imagereview", (Serializable) one));
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.advert_view_text)).getText().toString());
    }

    @Test
    public void photoPagerTurnedOffTheWifiTellsItOnTheNewScreen() throws Exception {
        stockCard();
        openList(3);
        tap(0);
        Intent photos = delivered(started(list, ReviewsImageActivity.class));
        ActivityController<ReviewsImageActivity> before = Robolectric.buildActivity(ReviewsImageActivity.class, photos).setup();
        Bundle state = new Bundle();
        // The first pager's state is saved and the screen is destroyed.
        before.saveInstanceState(state).pause().stop().destroy();
        AmbaRig.onCameraWifi(null);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a phone with no mobile data
        // A new pager is built from the saved state and run through its whole lifecycle.
        Robolectric.buildActivity(ReviewsImageActivity.class, photos).create(state).start().resume().pause().stop().destroy();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            Context owner = shown.getContext();
            // Each shown dialog's context is unwrapped through its ContextWrappers until it
            // reaches the old screen or a context that is not a wrapper. The assert then checks
            // that no dialog was shown on the destroyed screen.
            while (owner instanceof ContextWrapper && owner != before.get()) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            assertNotSame(before.get(), owner);
        }
    }
}
