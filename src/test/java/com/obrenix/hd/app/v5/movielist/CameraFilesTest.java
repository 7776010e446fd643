/*
 * Drives MovieListActivity against the camera that AmbaRig simulates over a temporary card.
 * stockCard lays out files with fixed modification times, and openList connects and waits until
 * the grid count and the number of command-1282 listings both reach the expected values. Tests
 * then act on the grid through tap, long clicks and the edit toggle, and check the adapter's
 * FileEntity items, the Intents started, the toasts and the rig's card contents. Thumbnails are
 * written to the shared AppConstant.thumbPath, so their phone-side files are collected in
 * phoneFiles and deleted in tearDown. The screen field is set only by the test that drives the
 * lifecycle by hand.
 */
package com.obrenix.hd.app.v5.movielist;

import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.download.Dao;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.CommWife;
import com.obrenix.hd.app.v5.util.TcpWifi;
import com.tortetec.util.FileEntity;
import com.zenvitor.filedownload.FileDownLoadActivity;

import cn.jpush.android.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AmbaCamera;

/** The camera's files — list, thumbnails, open, select, delete, download, page through photos. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {

    /**
     * Base modification time. stockCard spaces its files an hour apart from it, so their relative
     * ages are fixed.
     */
    private static final long T0 = 1500000000000L;
    /**
     * This directory lies outside the temporary folder, which is why files written there are
     * tracked and deleted by hand.
     */
    private static final File THUMBS = new File(AppConstant.thumbPath);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    private File card;
    private MovieListActivity list;
    private GridView grid;
    private ActivityController<MovieListActivity> screen;
    /**
     * Phone-side files to delete after each test. stockCard fills it with thumbnail paths, and the
     * pager test adds the downloaded photo.
     */
    private final List<File> phoneFiles = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        card = folder.newFolder("card");
        rig = new AmbaRig(card);
        THUMBS.mkdirs();
    }

    @After
    public void tearDown() {
        // The finally block makes sure the rig is stopped and the phone files are removed even if
        // tearing down the activity throws.
        try {
            // Only the pause-and-resume test builds its own ActivityController. The other tests
            // open screens through rig.open and leave this null.
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        } finally {
            rig.stop();
            for (File f : phoneFiles) {
                f.delete();
            }
        }
    }

    /** Two photos and a clip (with the camera's thumbnail clip) in two folders. */
    private void stockCard() throws Exception {
        // The clip gets the newest time (T0 + 2 h), yet the listing test expects it last, because
        // photos are listed before clips. The two photos are ordered by their own times, one hour
        // apart.
        File old = new File(card, "DCIM/100MEDIA/V5OLD.JPG");
        AmbaCamera.writePhoto(old);
        old.setLastModified(T0);
        File recent = new File(card, "DCIM/100MEDIA/V5NEW.JPG");
        AmbaCamera.writePhoto(recent);
        recent.setLastModified(T0 + 3600000);
        // A second folder means the grid has to gather files from two directories.
        new File(card, "DCIM/101MEDIA").mkdirs();
        File clip = new File(card, "DCIM/101MEDIA/V5CLIP.MP4");
        AmbaCamera.writeClip(clip, 1);
        clip.setLastModified(T0 + 7200000);
        // This thumbnail clip is on the card but is not expected in the grid. After a select-all
        // delete it is the only file left on the camera.
        AmbaRig.cardFile(card, "V5CLIP_thm.MP4", new byte[10], T0);
        // These are the names under which thumbnails appear in THUMBS, so each one is queued for
        // deletion.
        for (String name : new String[] {"V5OLD.JPG", "V5NEW.JPG", "V5CLIP.MP4"}) {
            phoneFiles.add(new File(THUMBS, name));
        }
    }

    /**
     * files is the expected grid count and listings the expected number of 1282 commands the
     * camera has received. Both must hold together with AmbaRig.settled, so no listing is still
     * under way when a test starts acting. For example, the stocked card gives 3 files after 3
     * listings, and the empty card gives 0 files after 2.
     */
    private void openList(final int files, final int listings) throws Exception {
        rig.connect();
        list = rig.open(MovieListActivity.class);
        grid = (GridView) list.findViewById(R.id.photo_wall);
        waitFor("the listing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AmbaRig.settled(list) && grid.getAdapter().getCount() == files && rig.camera.received(1282).size() == listings;
            }
        });
    }

    /**
     * Each of the first three entities gets a bitmap once its thumbnail is built, so this helper
     * assumes the three-file stocked card.
     */
    private void waitForThumbnails() throws Exception {
        waitFor("thumbnails", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entity(0).getBt() != null && entity(1).getBt() != null && entity(2).getBt() != null;
            }
        });
    }

    private FileEntity entity(int position) {
        return (FileEntity) grid.getAdapter().getItem(position);
    }

    /**
     * The view passed to the click is built fresh from the adapter, and the position doubles as
     * the row id.
     */
    private void tap(int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsPhotosFirstNewestFirstWithThumbnailsAndOpensThem() throws Exception {
        stockCard();
        openList(3, 3);
        assertEquals("V5NEW.JPG", entity(0).getName());
        assertEquals("V5OLD.JPG", entity(1).getName());
        assertEquals("V5CLIP.MP4", entity(2).getName());
        // The path is the camera's own file path, not the location of the temporary card on disk.
        assertEquals("/tmp/fuse_d/DCIM/101MEDIA/V5CLIP.MP4", entity(2).getPath());
        waitForThumbnails();

        tap(1);
        // Position 1 is V5OLD. The pager receives only the two photos, so the clip is left out of
        // imagereview.
        Intent photos = started(list, ReviewsImageActivity.class);
        assertEquals(1, photos.getIntExtra("imageposition", -1));
        assertEquals(2, ((List<?>) photos.getSerializableExtra("imagereview")).size());

        tap(2);
        Intent video = started(list, PLVideoViewAmbaActivity.class);
        // Clips are handed to the player as a URL on the camera's HTTP host, not fetched first.
        assertEquals("http://" + AmbaRig.HOST + "/DCIM/101MEDIA/V5CLIP.MP4", video.getStringExtra("videoUrl"));
        assertEquals(2, video.getIntExtra("mediaCodec", 0));
    }

    @Test
    public void listLeftForAnotherScreenBeforeItsListingEndsStillMakesThumbnailsAndKeepsItsDataLink() throws Exception {
        stockCard();
        rig.connect();
        // setup() creates, starts and resumes the activity. The controller is kept so that
        // tearDown can pause, stop and destroy it.
        screen = Robolectric.buildActivity(MovieListActivity.class).setup();
        list = screen.get();
        grid = (GridView) list.findViewById(R.id.photo_wall);
        // The pause and resume land while folders are still being listed. The checks below require
        // the listing to complete, thumbnails to be built and the data link to be connected
        // afterwards.
        screen.pause().resume(); // e.g. the settings opened and closed while the camera lists its folders
        waitFor("the listing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        waitForThumbnails();
        // Reads the screen's private tcp field by reflection to watch its connection status.
        final TcpWifi link = ReflectionHelpers.getField(list, "tcp");
        waitFor("the data link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.getConnectStatus() == CommWife.ConnectStatus.CONNECTED;
            }
        });
    }

    @Test
    public void aRecycledCellShowsNoMarksOfTheFileItShowedBefore() throws Exception {
        stockCard();
        openList(3, 3);
        // A long press on the first cell enters edit mode with V5NEW selected.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        View selected = grid.getAdapter().getView(0, null, grid);
        // Position 1 is drawn into a view that has just shown the selected position 0, which is
        // the recycling case. The cell must show the empty edit mark and hide the selected
        // background.
        View unselected = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(View.VISIBLE, unselected.findViewById(R.id.edit_icon).getVisibility()); // edit mode's empty mark
        assertEquals(View.GONE, unselected.findViewById(R.id.photo_bg).getVisibility());
        for (int i = 0; i < 3; i++) {
            list.findViewById(R.id.editToggle).performClick(); // marks, all, then out of edit mode
        }
        // The view that last showed the selected cell is reused after leaving edit mode. Neither
        // mark may remain visible.
        View played = grid.getAdapter().getView(1, selected, grid);
        assertEquals(View.GONE, played.findViewById(R.id.edit_icon).getVisibility());
        assertEquals(View.GONE, played.findViewById(R.id.photo_bg).getVisibility());
    }

    @Test
    public void selectAllThenDeleteRemovesEveryFileFromTheCamera() throws Exception {
        stockCard();
        openList(3, 3);
        // The first click enters edit mode and the second selects all, giving "3 of 3 selected".
        list.findViewById(R.id.editToggle).performClick();
        list.findViewById(R.id.editToggle).performClick();
        assertEquals("3 of 3 selected", ((TextView) list.findViewById(R.id.totalNumText)).getText().toString());

        list.findViewById(R.id.deletePhoto).performClick();
        // Confirms the delete dialog.
        yes();
        waitFor("the files deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 0;
            }
        });
        assertEquals(list.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // The thumbnail clip was never listed, so the select-all delete leaves it on the card.
        assertEquals(1, rig.camera.files().size());
        assertEquals("V5CLIP_thm.MP4", rig.camera.files().get(0).getName());
    }

    @Test
    public void selectedFileDownloadsToThePhone() throws Exception {
        stockCard();
        openList(3, 3);
        // A long press selects V5NEW at position 0 before download is pressed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        list.findViewById(R.id.downPhoto).performClick();

        // rig.open launches FileDownLoadActivity from the Intent the list started. Finishing is
        // taken as the sign that the download is done.
        final FileDownLoadActivity download = rig.open(FileDownLoadActivity.class, started(list, FileDownLoadActivity.class));
        waitFor("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.isFinishing();
            }
        });
        // The saved photo is compared byte for byte with the copy on the card.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/ObreNix/V5NEW.JPG");
        assertArrayEquals(Files.readAllBytes(new File(card, "DCIM/100MEDIA/V5NEW.JPG").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void emptyCardOpensAndTheEditToggleWorksOnAnEmptyGrid() throws Exception {
        // An empty card still settles only after two listings.
        openList(0, 2);
        list.findViewById(R.id.editToggle).performClick();
        assertEquals("0 of 0 selected", ((TextView) list.findViewById(R.id.totalNumText)).getText().toString());
        list.findViewById(R.id.deletePhoto).performClick();
        // Deleting with nothing selected produces only this toast.
        assertEquals(list.getString(R.string.gallery_no_file_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPagerCountsDownloadsThroughTheServiceAndDeletes() throws Exception {
        stockCard();
        openList(3, 3);
        // Tapping V5NEW opens the pager at the first of the two photos, so the counter starts at
        // "1/2".
        tap(0);
        final ReviewsImageActivity pager = rig.open(ReviewsImageActivity.class, started(list, ReviewsImageActivity.class));
        final TextView counter = (TextView) pager.findViewById(R.id.advert_view_text);
        waitFor("the counter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1/2".equals(counter.getText().toString());
            }
        });

        pager.findViewById(R.id.down).performClick();
        // The pager starts DownloadService rather than downloading itself. The test builds the
        // service from that same Intent and calls onStartCommand to run it.
        Intent service = shadowOf(pager).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        final File saved = new File(AppConstant.NetworkConstant.savePath + "V5NEW.JPG");
        phoneFiles.add(saved);
        // Deleting first ensures that a file left by an earlier run cannot pass the byte
        // comparison below.
        saved.delete();
        final DownloadService downloader = Robolectric.buildService(DownloadService.class, service).create().get();
        downloader.onStartCommand(service, 0, 1);
        waitFor("the photo saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The download counts as finished only when the service has stopped itself and the
                // Dao holds a fulfilled record.
                return shadowOf(downloader).isStoppedBySelf() && !new Dao(pager).fulfillFile().isEmpty();
            }
        });
        assertArrayEquals(Files.readAllBytes(new File(card, "DCIM/100MEDIA/V5NEW.JPG").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("V5NEW.JPG", new Dao(pager).fulfillFile().get(0).getFileName());

        pager.findViewById(R.id.delete).performClick();
        yes();
        waitFor("the photo deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deleting leaves one photo, so the counter reads "1/1".
                return "1/1".equals(counter.getText().toString());
            }
        });
        assertFalse(new File(card, "DCIM/100MEDIA/V5NEW.JPG").exists());
        // A static flag on ImagePagerTextFragment that the delete leaves set to true.
        assertTrue(ImagePagerTextFragment.isDelete);
    }

    @Test
    public void photoPagerShowsTheSignalAgainOnceTheWifiComesBack() throws Exception {
        stockCard();
        openList(3, 3);
        tap(0);
        ReviewsImageActivity pager = rig.open(ReviewsImageActivity.class, started(list, ReviewsImageActivity.class));
        ImageView icon = (ImageView) pager.findViewById(R.id.wifi_status);
        // The Wi-Fi is reported lost and then back. Each change is followed by an RSSI broadcast
        // and an idle so the pager's receiver runs before the next step.
        AmbaRig.onCameraWifi(null);
        pager.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AmbaRig.onCameraWifi(AmbaRig.BSSID);
        pager.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the signal is back, the icon has no foreground drawable and its background is
        // wifi_4.
        assertNull(icon.getDrawable());
        assertEquals(R.drawable.wifi_4, shadowOf(icon.getBackground()).getCreatedFromResId());
    }
}
