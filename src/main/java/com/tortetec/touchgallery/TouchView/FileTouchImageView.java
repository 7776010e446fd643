/*
 * A single pager page that stacks a centered progress spinner over a full-size zoomable
 * TouchImageView. setUrl shows the spinner and starts a Glide load of the path or URL into the
 * image view. The listener hides the spinner on both success and failure. Each callback returns
 * false, so Glide still sets the picture, or the empty_photo error drawable, itself.
 */
package com.tortetec.touchgallery.TouchView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obrenix.app.R;

/**
 * One page of the picture pager: a zoomable picture with a spinner while it loads. setUrl takes a
 * file path on the phone or an http URL of a camera file.
 */
public class FileTouchImageView extends FrameLayout {

    /**
     * getImageView exposes this view so a pager can check its zoom state.
     */
    private final TouchImageView imageView;
    private final ProgressBar progressBar;

    public FileTouchImageView(Context context) {
        super(context);
        imageView = new TouchImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        // Added after the picture, so the spinner is drawn on top of it.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TouchImageView getImageView() {
        return imageView;
    }

    public void setUrl(String url) {
        // Shown again on every call, so a page reused for another location shows the spinner until
        // that load ends.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(getContext())
                .load(url)
                .error(R.drawable.empty_photo)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // false lets Glide show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // false lets Glide put the picture into imageView through
                        // setImageDrawable, which fits it to the view.
                        return false;
                    }
                })
                .into(imageView);
    }
}
