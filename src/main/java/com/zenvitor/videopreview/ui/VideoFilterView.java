package com.zenvitor.videopreview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvitor.transcode.filters.helper.MagicFilterFactory;
import com.zenvitor.transcode.filters.helper.MagicFilterType;

/**
 * The video editor's preview: the edited video played into this surface by its MovieRender. The
 * colour filter picked for it is applied when the video is saved, not drawn here. Like a
 * GLSurfaceView, it follows the activity through onResume() and onPause().
 */
public class VideoFilterView extends SurfaceView implements SurfaceHolder.Callback {

    private final MovieRender movieRender = new MovieRender();

    public VideoFilterView(Context context) {
        this(context, null);
    }

    public VideoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // a new editor starts without a filter
        MagicFilterFactory.setCurrentFilterType(MagicFilterType.NONE);
    }

    public MovieRender getMovieRender() {
        return movieRender;
    }

    public void onResume() {
        movieRender.start();
    }

    public void onPause() {
        movieRender.pause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        movieRender.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        movieRender.setDisplay(null);
    }
}
