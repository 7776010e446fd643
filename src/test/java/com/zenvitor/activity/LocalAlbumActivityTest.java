/*
 * Tests the phone album screen over files that TestMedia creates in the album folder. next takes
 * the intent an activity started, checks its target class, and builds that activity from it so the
 * extras flow through. tap clicks a grid cell, passing its view with position and id equal. The
 * first test walks from Main to the album, the photo pager and its editor, then the video player
 * and the video editor. The second pauses the album, adds a photo, resumes, and checks the new
 * count.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.tortetec.touchgallery.GalleryWidget.GalleryViewPager;
import com.zenvitor.TestMedia;
import com.zenvitor.videopreview.ui.VideoProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumActivityTest {

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class name stops the test from building the wrong screen from an unrelated
        // intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Main's side menu opens the album; a photo pages in PhotoShowActivity and opens the editor, a video plays and opens the video editor. */
    @Test
    public void albumShowsPhotosAndVideosAndOpensThem() throws Exception {
        File dir = TestMedia.album();
        File p1 = TestMedia.photo(dir, "a.jpg", 40, 30);
        File p2 = TestMedia.photo(dir, "b.PNG", 40, 30);
        File video = TestMedia.video(dir, "c.mp4", 1);
        // The count of 2 below shows that neither this zero-byte file nor the mixed-case d.Jpg is
        // listed.
        new File(dir, "empty.jpg").createNewFile();
        TestMedia.photo(dir, "d.Jpg", 40, 30);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.rl_local_album).performClick();
        LocalAlbumActivity album = next(main, LocalAlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.gridview);
        // Idling lets the folder scan's posted work fill the grid.
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getAdapter().getCount());
        final ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_src);
        // While loading, Glide may show a TransitionDrawable whose layer 1 holds the new image, so
        // that layer is checked instead of the placeholder.
        TestMedia.waitFor(10000, () -> { // Glide draws the photo, not its placeholder
            Drawable d = cell.getDrawable();
            return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
        });

        tap(grid, 1);
        // Peeking leaves the intent queued, so next() can still take it.
        Intent show = shadowOf(album).peekNextStartedActivity();
        List<String> data = show.getStringArrayListExtra("data");
        // The paths are compared as sets because the list order is not pinned here.
        assertEquals(new HashSet<>(Arrays.asList(p1.getPath(), p2.getPath())), new HashSet<>(data));
        PhotoShowActivity photos = next(album, PhotoShowActivity.class);
        TextView count = (TextView) photos.findViewById(R.id.tv_count);
        // The tapped position 1 opens on page 2 of 2.
        assertEquals("2/2", count.getText().toString());
        ((GalleryViewPager) photos.findViewById(R.id.view_pager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("1/2", count.getText().toString());
        photos.findViewById(R.id.tv_edit).performClick();
        // The editor gets the path of the page now shown, which is index 0 of data.
        assertEquals(data.get(0), shadowOf(photos).getNextStartedActivity().getStringExtra("path"));

        ((ViewGroup) album.findViewById(R.id.photo_video)).getChildAt(1).performClick();
        // The second child of the photo/video switch, tapped above, shows videos; idling lets the
        // reload run.
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getCount());
        // The play mark on the cell shows it is a video.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_vidoe).getVisibility());
        tap(grid, 0);
        VideoShowActivity player = next(album, VideoShowActivity.class);
        VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
        // VideoView accepts this path because TestMedia.video registered it with the media
        // shadows.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        player.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoProcessActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(video.getPath(), edit.getStringExtra("path"));
    }

    /** Each return to the album rescans its folder: a new photo shows, none shows twice. */
    @Test
    public void returningRescansTheFolder() throws Exception {
        File dir = TestMedia.album();
        TestMedia.photo(dir, "a.jpg", 8, 6);
        // Here the album is built directly, without going through Main.
        ActivityController<LocalAlbumActivity> album = Robolectric.buildActivity(LocalAlbumActivity.class).setup();
        GridView grid = (GridView) album.get().findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        album.pause();
        TestMedia.photo(dir, "b.jpg", 8, 6);
        album.resume();
        // Two rather than three shows that the rescan replaces the list instead of appending to
        // it.
        assertEquals(2, grid.getAdapter().getCount());
    }
}
