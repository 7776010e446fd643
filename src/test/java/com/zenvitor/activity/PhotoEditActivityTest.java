/*
 * Drives PhotoEditActivity under Robolectric through its filter strip, its uCrop hand-off and its
 * save and share dialogs, then checks the files it writes beside the source photo. Each test makes
 * a photo in a TestMedia album folder and starts the activity with that path in the "path" extra.
 * It then clicks views and dialog buttons, idling the main looper so that posted work has run
 * before each check. The before hook sets where the public folders resolve, and the after hook
 * puts DIRECTORY_PICTURES back. The saved picture is found by its "complie_" name prefix.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zenvitor.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    @Before
    public void publicFoldersOnExternalStorage() {
        // as on a phone: Pictures and the other public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * JUnit runs this after every test, a failing one too, so the next test always sees the
     * standard folder name.
     */
    @After
    public void restorePictures() {
        // PhotoEditActivity blanks this static for the whole process
        Environment.DIRECTORY_PICTURES = "Pictures";
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist
     * before a test clicks them.
     */
    private PhotoEditActivity start(File photo) {
        Intent intent = new Intent().putExtra("path", photo.getPath());
        return Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
    }

    /**
     * Returns the first match in listFiles order, or null when no name starts with "complie_"; a
     * null then fails the caller at decodeFile's getPath call.
     */
    private static File saved(File dir) {
        for (File f : dir.listFiles()) {
            if (f.getName().startsWith("complie_")) {
                return f;
            }
        }
        return null;
    }

    /** Filter strip, a tap on the grey filter, save into the album, then share. */
    @Test
    public void filterSaveAndShare() throws Exception {
        File dir = TestMedia.album();
        File photo = TestMedia.photo(dir, "p.png", 80, 60);
        PhotoEditActivity edit = start(photo);
        RecyclerView strip = (RecyclerView) edit.findViewById(R.id.recycler_view);
        // The strip has 10 filter entries; the crop test expects the same count of 30-px
        // thumbnails in THUMB.
        assertEquals(10, strip.getAdapter().getItemCount());
        List<ShadowLog.LogItem> bound = ShadowLog.getLogsForTag("PhotoShowActivity"); // the strip logs each thumbnail it binds
        // More than one bound item shows several thumbnails were laid out, and each logged message
        // must be the path of a file that exists.
        assertTrue(bound.size() > 1);
        for (ShadowLog.LogItem thumb : bound) {
            assertTrue(thumb.msg, new File(thumb.msg).exists());
        }
        // Before any tap, the first entry's title is the green one.
        assertEquals(Color.GREEN, ((TextView) strip.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());

        // Tapping the second entry moves the green title to it once the looper has run the click's
        // posted work.
        strip.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.GREEN, ((TextView) strip.getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor());
        edit.findViewById(R.id.tv_save).performClick();
        // Save asks first; the positive button starts the write, and idling lets it finish before
        // the album is searched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File out = saved(dir);
        Bitmap b = BitmapFactory.decodeFile(out.getPath());
        // x=5 and x=75 sit 5 px in from each edge of the 80-px-wide photo: the left pixel must
        // have equal red and green, and the right pixel's red must differ from the left one's.
        int left = b.getPixel(5, 5), right = b.getPixel(75, 5);
        assertEquals(Color.red(left), Color.green(left));
        assertTrue(Color.red(left) != Color.red(right));

        // A second dialog follows the save, and its positive button starts the share for result
        // with request code 185.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult share = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(185, share.requestCode);
        // The ACTION_SEND intent travels inside the started intent under EXTRA_INTENT.
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // the receiving app reads the picture through the app
        // Equal sizes show that the content Uri, opened through the activity's own resolver,
        // reaches a file as long as the saved one.
        assertEquals(out.length(), edit.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }

    /** Crop starts uCrop on the filtered picture; uCrop's result replaces the picture and its thumbnails. */
    @Test
    public void cropReplacesThePicture() throws Exception {
        File dir = TestMedia.album();
        PhotoEditActivity edit = start(TestMedia.photo(dir, "p.png", 80, 60));
        // The crop input is the filtered copy filter_p.png in the album's THUMB folder, not p.png
        // itself.
        edit.findViewById(R.id.rb_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri in = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertEquals(new File(dir, "THUMB/filter_p.png").getPath(), in.getPath());

        // uCrop's screen (served library) writes the cut picture to the output it was given
        File cut = new File(((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        TestMedia.photo(cut.getParentFile(), cut.getName(), 30, 20);
        // receiveResult delivers RESULT_OK and the output Uri back to the activity as uCrop's
        // answer to the REQUEST_CROP start.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cut)));
        int cropped = 0;
        for (File f : new File(dir, "THUMB").listFiles()) {
            cropped += BitmapFactory.decodeFile(f.getPath()).getWidth() == 30 ? 1 : 0;
        }
        // Ten THUMB files must decode at 30 px wide, so the thumbnails were rebuilt from the 30x20
        // cut rather than the 80x60 photo.
        assertEquals(10, cropped);
        edit.findViewById(R.id.tv_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A height of 20 matches the cut, not the original 60.
        assertEquals(20, BitmapFactory.decodeFile(saved(dir).getPath()).getHeight());
    }

    /** A failed crop or one without a picture is told in a toast. */
    @Test
    public void cropFailuresAreToasted() throws Exception {
        PhotoEditActivity edit = start(TestMedia.photo(TestMedia.album(), "p.png", 8, 6));
        edit.findViewById(R.id.rb_crop).performClick();
        // Takes the uCrop intent that the crop click started, so it can be answered below.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // RESULT_ERROR carries a Throwable under EXTRA_ERROR, and the toast shows that Throwable's
        // message.
        shadowOf(edit).receiveResult(crop, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("no room")));
        assertEquals("no room", ShadowToast.getTextOfLatestToast());
        // The filter button is clicked between the two crop clicks, so the second crop click
        // changes the checked button again and uCrop is started once more.
        edit.findViewById(R.id.rb_filter).performClick();
        edit.findViewById(R.id.rb_crop).performClick();
        // RESULT_OK without EXTRA_OUTPUT_URI leaves no cropped picture, which is reported with the
        // toast_cannot_retrieve_cropped_image text.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(edit.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());
    }
}
