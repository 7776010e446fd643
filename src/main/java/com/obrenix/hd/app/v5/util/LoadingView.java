/*
 * Standalone loading overlay view, not a fragment, with a loading indicator and a retry area with
 * a message. The constructor inflates and sizes everything once, so every method can use the child
 * views directly. showAgain swaps the indicator for the retry area. showLoading swaps back and
 * makes the whole view visible again after hideLoading's fade has set it to GONE.
 */
package com.obrenix.hd.app.v5.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.obrenix.app.R;

public class LoadingView {
    private View view;
    private TextView loadingAgainText;
    private View loadingAgain;
    private View loadingView;

    public View getLoadingView() {
        return view;
    }

    public LoadingView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        view = inflater.inflate(R.layout.layout_loading_view, null);
        loadingAgainText = (TextView) view.findViewById(R.id.loading_again_text);
        loadingAgain = view.findViewById(R.id.loading_again);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        // The indicator is a square 35 percent of the screen width, for example 378 by 378 px on a
        // 1080 px wide screen.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.35);
        loadingView.getLayoutParams().width = width;
        loadingView.getLayoutParams().height = width;
        // Consume clicks so they don't reach views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void showAgain() {
        showAgain("加载失败，请点击屏幕重试");
    }

    /**
     * A null or empty info falls back to the fixed message through showAgain(). That passes a
     * non-empty string back here, so the recursion stops after one step.
     */
    public void showAgain(String info) {
        if (info != null && !"".equals(info)) {
            loadingView.setVisibility(View.GONE);
            loadingAgainText.setText(info);
            loadingAgain.setVisibility(View.VISIBLE);
        } else {
            showAgain();
        }
    }


    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingAgain.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Fades from opaque to transparent over 500 ms, then AnimListener sets the view GONE.
     */
    public void hideLoading() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new AnimListener());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(anim);
    }


    /**
     * Sets the listener on the retry area itself, so it also applies to later showAgain calls.
     */
    public void setLoadingAgainListener(View.OnClickListener listener) {
        loadingAgain.setOnClickListener(listener);
    }

    class AnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

}
