package com.obrenix.hd.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.obrenix.app.R;
import com.obrenix.app.controller.sdkApi.PreviewStream;
import com.obrenix.app.controller.sdkApi.SDKSession;
import com.obrenix.hd.app.common.ExceptionCheck;
import com.obrenix.hd.app.common.GlobalApp;

/**
 * The SunPlus camera's main screen, opened by Main once the session is up: it runs the live-view
 * stream while shown, watches for stream errors (ExceptionCheck), opens the camera settings and
 * leaves on back.
 */
public class CameraMain extends Activity {

    private final PreviewStream previewStream = PreviewStream.getInstance();
    /** The session whose stream errors ExceptionCheck watches already: one check a session. */
    private static ICatchWificamControl checkedSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);
        GlobalApp.getInstance().addActivity(this);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraMain.this, CameraSetting.class));
            }
        });
        if (checkedSession != SDKSession.getControlClient()) {
            checkedSession = SDKSession.getControlClient();
            new ExceptionCheck().startExceptionCheck();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ExceptionCheck shows its warning on the current screen.
        GlobalApp.getInstance().setCurrentApp(this);
        previewStream.startMediaStream(SDKSession.getPreviewStreamClient());
    }

    @Override
    protected void onPause() {
        previewStream.stopMediaStream(SDKSession.getPreviewStreamClient());
        super.onPause();
    }
}
