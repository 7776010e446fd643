/*
 * Fragment that shows a loading layout in one of two states: a loading indicator, or a tappable
 * retry area with a message. State set before the view exists is kept in isShow and showInfo and
 * applied in onCreateView. Calls made after that change the views at once. hideLoading fades the
 * whole view out and then hides it.
 */
package com.obrenix.hd.app.v5.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.ui.BaseFragment;

/**
 * Keeps one view, inflated up front (or by the first onCreateView of a recreated fragment), and
 * returns it from every onCreateView call.
 */
public class LoadingFragment extends BaseFragment {
    private View loadingAgain;
    private TextView loadingAgainText;
    private View.OnClickListener listener;
    private View view;
    /**
     * Chooses the state applied in onCreateView. It is false by default, so the retry area shows
     * unless setIsShow(true) was called first.
     */
    private boolean isShow;
    private String showInfo;

    /** The system recreates the fragment with this one; onCreateView then inflates the view. */
    public LoadingFragment() {
    }

    /**
     * Inflates with no parent, so getLoadingView can hand out the view before the fragment is
     * attached.
     */
    public LoadingFragment(LayoutInflater inflater){
        view = inflater.inflate(R.layout.layout_loading_view,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_loading_view, null);
        }
        view.findViewById(R.id.loading_view);
        loadingAgain = view.findViewById(R.id.loading_again);
        loadingAgainText = (TextView) view.findViewById(R.id.loading_again_text);
        // Before the first onCreateView the child fields are null, so earlier setIsShow calls only
        // stored the flag, and this replays it. A null showInfo keeps the text from the layout.
        if(isShow){
            showLoading();
        }else{
            showAgain(showInfo);
        }
        return view;
    }


    /**
     * Uses a fixed message. The listener is read at this moment, so setLoadingAgainListener must
     * come before this call for taps to reach it.
     */
    public void showAgain() {
        if(loadingAgainText!=null)
        loadingAgainText.setText("加载失败，请点击屏幕重试");
        if(loadingAgain!=null) {
            loadingAgain.setVisibility(View.VISIBLE);
            loadingAgain.setOnClickListener(listener);
        }
    }

    public void showAgain(String info) {
        if(info!=null && loadingAgainText!=null)
        loadingAgainText.setText(info);
        if(loadingAgain!=null) {
            loadingAgain.setVisibility(View.VISIBLE);
            loadingAgain.setOnClickListener(listener);
        }
    }

    @Override
    public void showLoading() {
        // Shows the view again after hideLoading's fade has set it to GONE.
        if(view!=null)
        view.setVisibility(View.VISIBLE);
        if(loadingAgain!=null)
        loadingAgain.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // Fades from opaque to transparent over 500 ms. AnimListener then sets the view GONE, and
        // only showLoading makes it visible again.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new AnimListener());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(anim);
    }

    /**
     * Unlike onCreateView, the false branch here shows the fixed message, not showInfo.
     */
    public void setIsShow(boolean isShow){
        this.isShow = isShow;
        if(isShow){
            showLoading();
        }else {
            showAgain();
        }
    }

    public void setLoadingAgainListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View getLoadingView(){
        return view;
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

    public void setShowInfo(String showInfo) {
        this.showInfo = showInfo;
    }
}
