package com.obrenix.hd.app.edit.activity;

import com.zenvitor.videopreview.ui.VideoProcessActivity;

/**
 * The video editor opened on a short clip the camera just recorded (extra "path").
 */
public class MediaPreviewActivity extends VideoProcessActivity {
}
