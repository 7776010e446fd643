/*
 * Adds an edit action to the inherited player screen. After the parent is created, the edit button
 * is shown, and a tap passes this screen's "videoPath" extra on as "path" to VideoProcessActivity.
 */
package com.zenvitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrenix.app.R;
import com.obrenix.hd.app.t5.movielist.PLVideoViewAmbaActivity;
import com.zenvitor.videopreview.ui.VideoProcessActivity;

/**
 * Plays a video of the local album (extra "videoPath") and offers to edit it in the video editor.
 */
public class VideoShowActivity extends PLVideoViewAmbaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View edit = findViewById(R.id.tv_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoShowActivity.this, VideoProcessActivity.class);
                // The path is read when the button is tapped. A missing extra passes null.
                intent.putExtra("path", getIntent().getStringExtra("videoPath"));
                startActivity(intent);
            }
        });
    }
}
