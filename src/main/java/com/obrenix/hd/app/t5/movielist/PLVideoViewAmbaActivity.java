/*
 * Picks one source from the launching Intent, preferring a non-empty "videoUrl" over "videoPath",
 * and plays it in a VideoView with a MediaController. The loading view stays up until the player
 * is prepared or fails. On prepare it hides, the loop flag is applied and playback starts, while
 * an error, or no source at all, hides it and shows a toast. Playback pauses with the activity and
 * is stopped when it is destroyed.
 */
package com.obrenix.hd.app.t5.movielist;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrenix.app.R;
import com.tortetec.util.ToastManager;

import java.io.File;

/**
 * The app's video player. It plays the extra "videoUrl" (a camera file over HTTP) or, when that is
 * absent, "videoPath" (a file on the phone); "videoName" is the title and "loop" repeats the video.
 */
public class PLVideoViewAmbaActivity extends Activity {

    private VideoView videoView;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pl_video_view);

        String videoUrl = getIntent().getStringExtra("videoUrl");
        String videoPath = getIntent().getStringExtra("videoPath");
        // An empty "videoUrl" counts as absent, so "videoPath" is used, and if both are missing
        // source stays null.
        String source = videoUrl != null && videoUrl.length() > 0 ? videoUrl : videoPath;
        String videoName = getIntent().getStringExtra("videoName");
        if (videoName == null && source != null) {
            videoName = new File(source).getName();
        }
        final boolean loop = getIntent().getBooleanExtra("loop", false);

        ((TextView) findViewById(R.id.tv_title)).setText(videoName);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loading = findViewById(R.id.loading);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
                // Looping is set here because the MediaPlayer is only handed over once it is
                // prepared.
                mp.setLooping(loop);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                ToastManager.showText(PLVideoViewAmbaActivity.this, getString(R.string.video_play_error));
                // Returning true marks the error as handled by this toast.
                return true;
            }
        });
        // Only an http or https prefix is loaded as a URI. Any other string is opened as a path on
        // the phone.
        if (source == null) {
            loading.setVisibility(View.GONE);
            ToastManager.showText(this, getString(R.string.video_play_error));
        } else if (source.startsWith("http://") || source.startsWith("https://")) {
            videoView.setVideoURI(Uri.parse(source));
        } else {
            videoView.setVideoPath(source);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
