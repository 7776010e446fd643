/*
 * Drives the movie player screen in Robolectric with two launch intents, one for a phone file and
 * one for a camera URL. Each test builds the screen with play and reads its VideoView shadow with
 * video. No real playback happens, so each test calls the prepared or error listener the screen
 * registered on that shadow, then checks the VideoView state, the title, the toast and the loading
 * view.
 */
package com.obrenix.hd.app.t5.movielist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrenix.app.R;
import com.zenvitor.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PLVideoViewAmbaActivityTest {

    /**
     * Creates, starts and resumes the screen with this intent in one step; nothing here pauses or
     * destroys it afterwards.
     */
    private static PLVideoViewAmbaActivity play(Intent intent) {
        return Robolectric.buildActivity(PLVideoViewAmbaActivity.class, intent).setup().get();
    }

    /**
     * The shadow keeps the path or URI given to the VideoView and the listeners set on it, so the
     * tests can read the source and fire the callbacks directly.
     */
    private static ShadowVideoView video(PLVideoViewAmbaActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.video_view));
    }

    /** A phone file plays once prepared, looping when asked, titled with its name. */
    @Test
    public void playsAPhoneFile() throws Exception {
        File file = TestMedia.video(TestMedia.album(), "v.mp4", 1);
        // The path extra names the file and the loop extra asks for looping, which is checked on
        // the player passed to the prepared callback.
        PLVideoViewAmbaActivity player = play(new Intent().putExtra("videoPath", file.getPath()).putExtra("loop", true));
        ShadowVideoView video = video(player);
        assertEquals(file.getPath(), video.getVideoPath());
        assertEquals("v.mp4", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        MediaPlayer mp = new MediaPlayer();
        // Calling the stored prepared listener with a fresh MediaPlayer ends loading. The screen
        // must then start the video, set looping on that same player and hide the loading view.
        video.getOnPreparedListener().onPrepared(mp);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(mp.isLooping());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
    }

    /** A camera file's URL goes before the path; an unplayable one is told in a toast. */
    @Test
    public void playsACameraUrlAndToldWhenItFails() {
        String url = "http://127.0.0.1/CARDV/MOVIE/x.MP4";
        // The URL and path extras carry the same string, and videoName supplies the title. The
        // screen must give it to the VideoView as a URI, not as a file path.
        PLVideoViewAmbaActivity player = play(new Intent().putExtra("videoUrl", url).putExtra("videoPath", url).putExtra("videoName", "x.MP4"));
        ShadowVideoView video = video(player);
        assertEquals(url, video.getVideoURIString());
        // An unknown-error callback must produce the video_play_error toast and hide the loading
        // view as well.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(player.getString(R.string.video_play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
    }
}
