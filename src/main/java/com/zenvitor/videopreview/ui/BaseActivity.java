package com.zenvitor.videopreview.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the video editor screens: a screen fills its views with setUpLayout() and its data with
 * setDataInViewObjects().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void setDataInViewObjects();

    protected abstract void setUpLayout();
}
