/*
 * A horizontal pair of text tabs built in code, with photo checked at first. isPhoto is the only
 * state. onClick changes it only when the other tab is tapped, then recolors both tabs through
 * refresh and notifies the listener. The listener is not called for the starting state, so owners
 * must assume photo until told otherwise.
 */
package com.tortetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenix.app.R;

/**
 * The photo / video tab pair above the file grids. Photo is checked at start; tapping the other
 * tab checks it and tells the OnCheckListener which one is checked now.
 */
public class PhotoVideoView extends LinearLayout implements View.OnClickListener {

    public interface OnCheckListener {
        void onChecked(boolean isPhoto);
    }

    private TextView tvPhoto;
    private TextView tvVideo;
    private boolean isPhoto = true;
    private OnCheckListener onCheckListener;

    public PhotoVideoView(Context context) {
        this(context, null);
    }

    public PhotoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tvPhoto = createTab(context, R.string.setting_photo);
        tvVideo = createTab(context, R.string.setting_video);
        addView(tvPhoto);
        addView(tvVideo);
        refresh();
    }

    private TextView createTab(Context context, int textId) {
        TextView tv = new TextView(context);
        // dp values are converted to pixels for the current screen; for example, 16 dp at density
        // 3 gives 48 px.
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        tv.setPadding(padH, padV, padH, padV);
        tv.setGravity(Gravity.CENTER);
        tv.setText(textId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setOnClickListener(this);
        return tv;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener, so any view other than tvPhoto means video.
        boolean photo = v == tvPhoto;
        // A tap on the tab that is already checked changes nothing and does not notify.
        if (photo == isPhoto) {
            return;
        }
        isPhoto = photo;
        refresh();
        if (onCheckListener != null) {
            onCheckListener.onChecked(isPhoto);
        }
    }

    /**
     * Colors both tabs from isPhoto; the constructor calls it so the starting state is drawn.
     */
    private void refresh() {
        int on = getResources().getColor(R.color.orange);
        int off = getResources().getColor(R.color.white);
        // The checked tab gets an orange background with white text; the other gets background 0,
        // which is fully transparent, with orange text.
        tvPhoto.setBackgroundColor(isPhoto ? on : 0);
        tvPhoto.setTextColor(isPhoto ? off : on);
        tvVideo.setBackgroundColor(isPhoto ? 0 : on);
        tvVideo.setTextColor(isPhoto ? on : off);
    }
}
