package com.zenvitor.videopreview.ui;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zenvitor.transcode.filters.helper.MagicFilterFactory;
import com.zenvitor.transcode.filters.helper.MagicFilterType;
import com.zenvitor.videopreview.utils.ConfigUtils;

/**
 * Plays the edited video into the preview surface and keeps the filter picked for it. The player
 * exists from the start; it opens ConfigUtils' video on the first start() and begins playing once
 * prepared. The filter is kept in MagicFilterFactory, where the transcode reads it.
 */
public class MovieRender {
    private static final String TAG = "MovieRender";

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean opened;
    private boolean prepared;

    public MovieRender() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The filter for the preview and for the transcode that saves the video. */
    public void setFilter(MagicFilterType type) {
        MagicFilterFactory.setCurrentFilterType(type);
    }

    void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    /** Opens the video the first time, else resumes playing. */
    void start() {
        if (!opened) {
            opened = true;
            try {
                mediaPlayer.setDataSource(ConfigUtils.getInstance().getVideoPath());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "cannot open " + ConfigUtils.getInstance().getVideoPath() + ": " + e);
            }
        } else if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
