/*
 * A fullscreen screen that shows the current capture mode and routes four buttons: back, video
 * modes, photo modes, file list and menu. Both mode buttons open SelectModeActivity for a result,
 * passing the current mode code. When a result comes back, modeType is updated and showMode turns
 * the code into a label. modeType is the one piece of state, read by selectMode and showMode and
 * written only by onActivityResult.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.util.AppConstant;

/**
 * The NTK camera's screen, opened by Main once the camera answered. It shows the capture mode
 * picked last and leads to the mode picker (video or photo modes), the camera's files and the
 * menu.
 */
public class VideoActivity extends Activity implements View.OnClickListener {

    /** The picked mode, in SelectModeActivity's "selectmode" codes (1 video ... 8 video free). */
    private int modeType = 1;
    /**
     * Bound in onCreate before the first showMode call, which writes to it.
     */
    private TextView tvMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_ntk);
        GlobalApp.getInstance().addActivity(this);
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.app_bg);
        bg.setBackgroundDrawable(getResources().getDrawable(GlobalApp.BgColor));
        tvMode = (TextView) findViewById(R.id.tv_mode);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.btn_video_mode).setOnClickListener(this);
        findViewById(R.id.btn_photo_mode).setOnClickListener(this);
        findViewById(R.id.btn_file_list).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        // Until a picker result arrives, the label shows the default code 1, plain video.
        showMode();
    }

    @Override
    public void onClick(View v) {
        // Both mode buttons open the same picker; they differ only in the isClickPhoto flag.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_video_mode:
                selectMode(false);
                break;
            case R.id.btn_photo_mode:
                selectMode(true);
                break;
            case R.id.btn_file_list:
                startActivity(new Intent(this, FileListActivity.class));
                break;
            case R.id.btn_menu:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            default:
                break;
        }
    }

    private void selectMode(boolean photo) {
        Intent intent = new Intent(this, SelectModeActivity.class);
        // The current code goes to the picker as its starting selection.
        intent.putExtra("selectmode", modeType);
        intent.putExtra("isClickPhoto", photo);
        // the picker requires it; "3P" shows the 3-shot photo burst icon
        intent.putExtra("burstNumber", "3P");
        // The request code is the same constant that onActivityResult checks as the result code.
        startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose code equals SELECT_MODE_CODE and that carries an intent changes the
        // mode; a cancelled picker leaves modeType as it was.
        if (resultCode == AppConstant.SELECT_MODE_CODE && data != null) {
            // A missing extra gives 0, which showMode shows as plain video through its default
            // case.
            int mode = data.getIntExtra(AppConstant.MODE_KEY, 0);
            // the picker answers loop video with 10; its own code for loop video is 2
            modeType = mode == 10 ? 2 : mode;
            showMode();
        }
    }

    /**
     * Example: the picker answers 10, modeType becomes 2 and the label reads mode_video_loop.
     * Codes 0, 1 and any code not listed fall to the default, plain video.
     */
    private void showMode() {
        int name;
        switch (modeType) {
            case 2:
                name = R.string.mode_video_loop;
                break;
            case 3:
                name = R.string.mode_photo;
                break;
            case 4:
                name = R.string.mode_burst;
                break;
            case 5:
                name = R.string.mode_self_timer;
                break;
            case 6:
                name = R.string.mode_photo_burst;
                break;
            case 7:
                name = R.string.mode_video_10;
                break;
            case 8:
                name = R.string.mode_video_free;
                break;
            default:
                name = R.string.mode_video;
                break;
        }
        tvMode.setText(getString(name));
    }
}
