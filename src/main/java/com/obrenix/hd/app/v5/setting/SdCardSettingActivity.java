/*
 * Shows how full the camera's SD card is and lets the user format it. Camera replies arrive in
 * onReceiveMessage, which stores values and posts numbered messages to the handler, where the
 * screen is updated. Message 1 starts a space query that needs two replies in turn, free space and
 * then total, and isTotal tells which one the next reply holds. A format confirmed in the dialog
 * sends the format command, and its reply resets the display. isOk is set by the status reply or
 * by an 800 ms timeout, and it decides whether the space query runs and whether formatting is
 * offered.
 */
package com.obrenix.hd.app.v5.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommand;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.ui.BaseActivity;

import org.json.JSONObject;

public class SdCardSettingActivity extends BaseActivity implements
        CameraMessageCallback {
    private SdCardSettingActivity mContext;
    private AmbaCommandHelper mCommandHelper;
    private ProgressBar progressBar;
    private RelativeLayout sendformat;
    /**
     * Space values as the camera reports them. The display code treats them as kilobytes, dividing
     * by 1024 once for megabytes and again for gigabytes.
     */
    private long spaceTotal, spaceUse, spaceFree;
    private TextView space, percent;
    /**
     * Last formatted total, kept so the post-format display can reuse it. It stays empty until a
     * second space reply has been handled.
     */
    private String total = "";
    private String sInfoFormat = "";
    private String sFinalInfo = "";
    /**
     * False while waiting for the free-space reply, true while waiting for the total-space reply.
     */
    private boolean isTotal;
    /**
     * True while a card is taken to be present.
     */
    private boolean isOk;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1: with a card, restart the two-step query from the free-space half;
                    // without one, only tell the user.
                    if (isOk) {
                        isTotal = false;
                        mCommandHelper.sendGetSpace("free");
                    } else {
                        showToast(MyResources.getString(mContext, R.string.no_sdcard));
                    }
                    break;
                case 4:
                    // Message 4 follows a format reply. The bar drops to 0, and the text shows the
                    // remembered total as both the free and the total figure, so the card is shown
                    // as fully free.
                    hideLoadingUtil();
                    progressBar.setProgress(0);
                    sInfoFormat = getResources().getString(R.string.sdcard_space);
                    sFinalInfo = String.format(sInfoFormat, total, total);
                    space.setText(sFinalInfo);
                    percent.setText("0%");
                    showToast(MyResources.getString(mContext, R.string.format_sdcard));
                    break;
                case 5:
                    // first reply carries the free space, the second one the total space
                    if (!isTotal) {
                        isTotal = true;
                        mCommandHelper.sendGetSpace("total");
                    } else {
                        // Example: total 4,000,000 and free 1,000,000 give used 3,000,000, a float
                        // ratio of 0.75 and progress 75. If total is 0, the ratio is NaN and the
                        // int cast yields 0.
                        spaceUse = spaceTotal - spaceFree;

                        int progress = (int) (((float) spaceUse / (float) spaceTotal) * 100);

                        progressBar.setProgress(progress);

                        // The long division truncates before the float conversion. Free 3,145,728
                        // gives 3072 MB and 3.0 GB, so the text is "3.0G". Free 512 gives 0 MB, so
                        // the K branch prints "512.0K".
                        float freeMB = spaceFree / 1024;
                        float freeGB = freeMB / 1024;
                        String free = "";
                        if (freeMB > 0) {
                            if (freeGB >= 1) {
                                free = String.format("%.1f", freeGB)
                                        + "G";
                            } else {
                                free = String.format("%.1f", freeMB)
                                        + "M";
                            }
                        } else {
                            free = String.format("%.1f", (float) spaceFree) + "K";
                        }

                        // Same scaling as for free space, but stored in the field so message 4 can
                        // reuse it.
                        float totalMB = spaceTotal / 1024;
                        float totalGB = totalMB / 1024;
                        if (totalMB > 0) {
                            if (totalGB >= 1) {
                                total = String.format("%.1f", totalGB)
                                        + "G";
                            } else {
                                total = String.format("%.1f", totalMB)
                                        + "M";
                            }
                        } else {
                            total = String.format("%.1f", (float) spaceTotal)
                                    + "K";
                        }

                        sInfoFormat = getResources().getString(R.string.sdcard_space);
                        sFinalInfo = String.format(sInfoFormat, free, total);
                        space.setText(sFinalInfo);
                        percent.setText(progress + "%");
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sdcard);
        initialize();
    }

    private void initialize() {
        mContext = this;
        initBg();
        initTitle();
        initView();
        initSetup();
    }

    private void initTitle() {
        initializeTitle(MyResources.getString(mContext, R.string.sdcard_need_format),
                0);
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        sendformat = (RelativeLayout) findViewById(R.id.sendformat);
        space = (TextView) findViewById(R.id.space);
        percent = (TextView) findViewById(R.id.percent);
        sendformat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Formatting is offered only while a card is taken to be present.
                if (isOk) {
                    showConfirmDialog();
                } else {
                    showToast(MyResources.getString(mContext, R.string.no_sdcard));
                }
            }
        });
    }

    private void initSetup() {
        mCommandHelper = new AmbaCommandHelper(this);
        mCommandHelper.sendGetSetting("sd_card_status");
        // isOk is assumed true and the space query starts at once. The status reply (command 1)
        // then overwrites isOk and posts message 1 again, unless it confirms the card.
        isOk = true;
        MyHandler.sendMessage(1, null, handler);

        // no space info after a short wait means no card is present
        new Thread() {
            public void run() {
                try {
                    sleep(800);
                    // The percent text stays empty until the second space reply has been
                    // displayed. So with no card, or with replies slower than 800 ms, this branch
                    // marks the card absent and message 1 shows the no-card toast.
                    if (percent.getText().toString().equals("")) {
                        isOk = false;
                        MyHandler.sendMessage(1, null, handler);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void showConfirmDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(MyResources.getString(mContext, R.string.sdcard_format_msg))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading indicator stays up until message 4, posted on the
                                // format reply, hides it.
                                showLoadingUtil();
                                mCommandHelper.sendFormat("D:");
                            }
                        })
                .setNegativeButton(MyResources.getString(mContext, R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).create().show();
    }

    @Override
    public void onReceiveMessage(CameraMessage message, JSONObject jsonObject) {
        // Replies without a JSON body are ignored.
        if (jsonObject != null) {
            switch (message.getCommand()) {
                case AmbaCommand.AMBA_GET_SETTING:
                    // While isOk still holds, the space query started in setup is under way, so a
                    // card reported present starts no second one.
                    boolean insert = jsonObject.optString("param").equals("insert");
                    if (!(isOk && insert)) {
                        // If isOk was false and a card is now reported, message 1 restarts the
                        // space query; if no card is reported, it shows the toast.
                        isOk = insert;
                        MyHandler.sendMessage(1, null, handler);
                    }
                    break;
                case AmbaCommand.AMBA_FORMAT:
                    // Any format reply with a body, whatever its content, triggers the reset
                    // display.
                    MyHandler.sendMessage(4, null, handler);
                    break;
                case AmbaCommand.AMBA_GET_SPACE:
                    // isTotal routes the value. The handler flips it to true after the free reply,
                    // so the next reply is stored as the total.
                    if (!isTotal) {
                        spaceFree = jsonObject.optLong("param");
                    } else {
                        spaceTotal = jsonObject.optLong("param");
                    }
                    MyHandler.sendMessage(5, null, handler);
                    break;
            }
        }

    }

    @Override
    public void onReceiveErrorMessage(CameraMessage message, JSONObject jsonObject) {

    }

    @Override
    public void onReceiveNotification(JSONObject jsonObject) {

    }

}
