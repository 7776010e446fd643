/*
 * Exercises the finished-downloads flow from end to end under Robolectric. A photo is put on a
 * temporary card served by AmbaRig, and Downloader fetches it to the phone path held in saved. The
 * test then finds the record through the Dao, lists it in FinishActivity, opens it in
 * PhotoViewActivity and deletes it from the list. Work done off the main thread is awaited by
 * polling with AmbaRig.waitFor. The file at saved lies outside the temporary folder, so tearDown
 * deletes it after stopping the rig.
 */
package com.obrenix.hd.app.v5.filemanagement;

import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrenix.app.R;
import com.obrenix.hd.app.downloadfile.Downloader;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.download.Dao;
import com.obrenix.hd.app.v5.gallery.lib.TileBitmapDrawable;
import com.obrenix.hd.app.v5.util.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.AmbaCamera;

/** The list of finished downloads, its photo viewer and deleting a download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesTest {

    /**
     * Each test gets a fresh directory for the card, so card contents do not carry over between
     * runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    /**
     * The name matches the photo that setUp writes to the card. tearDown deletes this file because
     * the download writes it outside the temporary folder.
     */
    private final File saved = new File(AppConstant.NetworkConstant.savePath + "v5shot.JPG");

    @Before
    public void setUp() throws Exception {
        File card = folder.newFolder("card");
        rig = new AmbaRig(card);
        // The card path DCIM/100MEDIA corresponds to the "100MEDIA/v5shot.JPG" URL that the test
        // downloads from.
        AmbaCamera.writePhoto(new File(card, "DCIM/100MEDIA/v5shot.JPG"));
    }

    @After
    public void tearDown() {
        rig.stop();
        saved.delete();
    }

    @Test
    public void finishedDownloadIsListedShownAndDeleted() throws Exception {
        final Dao dao = new Dao(RuntimeEnvironment.getApplication());
        // Any messages Downloader posts to this handler run on the main looper, so they are
        // delivered when Robolectric idles it.
        new Downloader(AppConstant.urlHead() + "100MEDIA/v5shot.JPG", saved.getPath(), 3,
                RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).download();
        // The download runs off the main thread. A fulfilled record in the Dao is the signal that
        // it finished, rather than the file merely appearing.
        waitFor("the download recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dao.fulfillFile().isEmpty();
            }
        });

        final FinishActivity finish = rig.open(FinishActivity.class);
        final ListView list = (ListView) finish.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // The click target is a row view freshly built from the adapter. started() then returns
        // the Intent that FinishActivity launched.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent show = started(finish, PhotoViewActivity.class);
        assertEquals(saved.getPath(), show.getStringExtra("url"));
        PhotoViewActivity viewer = rig.open(PhotoViewActivity.class, show);
        final ImageView photo = (ImageView) viewer.findViewById(R.id.touch_image_view_sample_image);
        // Decoding happens asynchronously, so the ImageView holds a TileBitmapDrawable only once
        // the photo has been drawn.
        waitFor("the photo drawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() instanceof TileBitmapDrawable;
            }
        });

        // The delete control lives inside a row view, so a row is built to reach it. Its click
        // raises a confirmation dialog, and the next line presses that dialog's positive button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.local_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirmation, so the record, the file, the toast and
        // the list count below already reflect the delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dao.fulfillFile().isEmpty());
        assertFalse(saved.exists());
        assertEquals(finish.getString(R.string.fileisdelete), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }
}
