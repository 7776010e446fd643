/*
 * Shows the camera's settings as a sectioned list and lets the user change them. loadSettingItem
 * builds SettingItem rows from what CameraProperties reports the camera supports, and each row
 * reads its current value when it is constructed; SettingItemAdapter then draws one layout per row
 * type. Tapping a row opens a dialog that maps the chosen UI string back to an SDK value through
 * Reflection, writes it with CameraProperties, and posts REQUEST_UPDATE_SETTING to settingHandler,
 * which rebuilds every row so the list shows the camera's new state. Formatting storage goes
 * through settingHandler as well, and a successful or failed Wi-Fi name and password change ends
 * in a dialog whose button calls GlobalApp.exit().
 */
package com.obrenix.hd.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.customer.ICatchWificamPreview;
import com.icatch.wificam.customer.type.ICatchMode;
import com.obrenix.app.R;
import com.obrenix.app.controller.Reflection;
import com.obrenix.app.controller.UIDisplayResource;
import com.obrenix.app.controller.sdkApi.CameraAction;
import com.obrenix.app.controller.sdkApi.CameraProperties;
import com.obrenix.app.controller.sdkApi.PreviewStream;
import com.obrenix.app.controller.sdkApi.SDKSession;
import com.obrenix.app.data.SDKReflectToUI;
import com.obrenix.app.data.UIInfo;
import com.obrenix.app.global.value.SlowMotion;
import com.obrenix.app.global.value.TimeLapseInterval;
import com.obrenix.app.global.value.Upside;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CameraSetting extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Message codes handled by settingHandler; the second is derived from the first so the two
     * codes always stay distinct.
     */
    public static final int REQUEST_UPDATE_SETTING = 0;
    public static final int REQUEST_FORMAT_SD_CARD = REQUEST_UPDATE_SETTING + 1;

    private ListView mListView;
    private SettingItemAdapter mAdapter;
    /**
     * Rows shown by the list, in display order. loadSettingItem rebuilds it from scratch, and
     * onItemClick and the adapter read it by position, so the adapter must be notified after each
     * rebuild or positions and rows fall out of step.
     */
    private List<SettingItem> items = new ArrayList<SettingItem>();
    /**
     * Static so the static nested SettingItem can reach string resources without an activity
     * reference; it is assigned in onCreate.
     */
    private static Resources res;

    private UIDisplayResource uiDisplayResource = UIDisplayResource.getInstance();
    private SDKReflectToUI sdkReflectToUI = SDKReflectToUI.getInstance();

    /**
     * The option dialog last built by showOptionDialog. Both variants check it, so at most one of
     * these dialogs is showing at a time.
     */
    private AlertDialog optionDialog = null;
    /**
     * Holds whichever of the format confirmation or Wi-Fi configuration dialog was built last.
     */
    private AlertDialog dialog = null;
    private CameraProperties cameraProperties = CameraProperties.getInstance();
    private PreviewStream previewStream = PreviewStream.getInstance();
    private ICatchWificamPreview cameraPreviewStreamClient = SDKSession.getPreviewStreamClient();
    private CameraAction cameraAction = CameraAction.getInstance();

    String[] whiteBalanceUIString; // WhiteBalance UI string

    private Reflection reflection = new Reflection();

    /**
     * Public static flag set to true by settingHandler after a successful format; nothing in this
     * class sets it back to false.
     */
    public static boolean isFormat = false;
    private ImageButton ibBack;

    /**
     * Posts the code to settingHandler rather than acting at once, so the reload or format runs
     * after the dialog callback has returned, on the handler's thread.
     */
    private void sendHandleMsg(int what) {
        settingHandler.obtainMessage(what).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting);
        // Registers the activity with GlobalApp, whose exit() is called by the dialogs that end a
        // Wi-Fi change.
        GlobalApp.getInstance().addActivity(this);
        ibBack = (ImageButton) this.findViewById(R.id.backBtn);
        ibBack.setOnClickListener(backClickListener);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new SettingItemAdapter();
        // The adapter is attached while items is still empty; the notifyDataSetChanged at the end
        // of loadSettingItem is what makes the first rows appear.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        loadSettingItem();
        res = getResources();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CameraSetting.this.finish();
        }
    };

    /**
     * Rebuilds the rows from the camera's current capabilities and video size. There are three
     * sections, Video, Photo and Camera, each led by a header row. Optional rows appear only when
     * cameraModeSupport or hasFunction allows them, and a row ruled out by the current video size
     * is added as TYPE_EMPTY, which shows its value but cannot be tapped.
     */
    private void loadSettingItem() {
        // Read once, so every rule below tests the same size string, for example "3840x2160 25".
        String videoSize =  cameraProperties.getCurrentVideoSize();
        // Clearing first makes the method safe to call again, as settingHandler does after each
        // change; without it every reload would append a second copy of every row.
        items.clear();
        items.add(new SettingItem(getString(R.string.setting_video), "", SettingItem.TYPE_HEADER));
        items.add(new SettingItem(getString(R.string.setting_video_resolution), "video_resolution", SettingItem.TYPE_SELECTOR));

        // Time Lapse
        int rowType = SettingItem.TYPE_SELECTOR;
        // Time lapse row. For example "3840x2160 25" is one of the three exact sizes, so the row
        // is added as TYPE_EMPTY, while "1920x1080 30" is not, so the row stays a selector.
        if (cameraProperties.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)){
            if(videoSize.equals("3840x2160 15") ||
                    videoSize.equals("3840x2160 25") ||
                    videoSize.equals("2704x1524 30") )
                rowType = SettingItem.TYPE_EMPTY;
            items.add(new SettingItem(getString(R.string.setting_time_lapse), "time_lapse", rowType));
        }

        // slow motion
        if (cameraProperties.hasFunction(CameraProperties.SLOW_MOTION)) {
            // rowType must be reset here, otherwise a TYPE_EMPTY left over from the time lapse check
            // would carry over into the slow motion row.
            rowType = SettingItem.TYPE_SELECTOR;
            // Slow motion is ruled out by the frame rate suffix alone, not by an exact size:
            // "1920x1080 30" makes the row TYPE_EMPTY while "1920x1080 60" leaves it selectable.
            if(videoSize.endsWith("15") ||
               videoSize.endsWith("25") ||
               videoSize.endsWith("30") )
                rowType = SettingItem.TYPE_EMPTY;
            items.add(new SettingItem(getString(R.string.slowmotion), "slow_motion", rowType));
        }
        items.add(new SettingItem(getString(R.string.setting_photo), "", SettingItem.TYPE_HEADER));
        items.add(new SettingItem(getString(R.string.setting_photo_resolution), "photo_resolution", SettingItem.TYPE_SELECTOR));
        // Photo time lapse row, stored under the name "burst", uses the same exact size rule as
        // the video time lapse row, and onItemClick sends it to the same interval dialog.
        if(cameraProperties.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)){
            rowType = SettingItem.TYPE_SELECTOR;
            if(videoSize.equals("3840x2160 15") ||
               videoSize.equals("3840x2160 25") ||
               videoSize.equals("2704x1524 30") )
                rowType = SettingItem.TYPE_EMPTY;
            items.add(new SettingItem(getString(R.string.setting_photo_timelapse), "burst", rowType));
        }
        items.add(new SettingItem(getString(R.string.setting_self_timer), "self_timer", SettingItem.TYPE_SELECTOR));
        // photo burst
        if(cameraProperties.hasFunction(CameraProperties.BURST_NUMBER)){
            items.add(new SettingItem(getString(R.string.setting_photo_burst), "photo_burst", SettingItem.TYPE_SELECTOR));
        }

        items.add(new SettingItem(getString(R.string.setting_camera), "", SettingItem.TYPE_HEADER));
        // The white balance row is gated on the time lapse mode check, not on a white balance
        // function check.
        if (cameraProperties.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)) {
            items.add(new SettingItem(getString(R.string.setting_white_balance), "awb", SettingItem.TYPE_SELECTOR));
        }
        // light frequency
        if (cameraProperties.hasFunction(CameraProperties.LIGHT_FREQUENCY)) {
            items.add(new SettingItem(getString(R.string.setting_power_supply), "power_supply", SettingItem.TYPE_SELECTOR));
        }
        // upside down
        if (cameraProperties.hasFunction(CameraProperties.UPSIDE_DOWN)) {
            // The only switch row. getView reads its state from optionValue and onCheckedChanged
            // writes it; onItemClick never sees it.
            items.add(new SettingItem(getString(R.string.setting_upside_down),  "upsidedown",  SettingItem.TYPE_SWITCH));
        }
        // date stamp
        if (cameraProperties.hasFunction(CameraProperties.DATE_STAMP)) {
            items.add(new SettingItem(getString(R.string.setting_date_stamp), "date_stamp", SettingItem.TYPE_SELECTOR));
        }

        // The format row is always present. TYPE_CLICK rows are dispatched by optionName in
        // onItemClick.
        items.add(new SettingItem(getString(R.string.setting_format), "format", SettingItem.TYPE_CLICK));
        // wifi ssid / password setting
        if(cameraProperties.hasFunction(CameraProperties.CAMERA_SSID)){
            items.add(new SettingItem(getString(R.string.setting_wifi_config), "wifi", SettingItem.TYPE_CLICK));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes items directly. Header, empty and switch rows never reach this method,
        // because isEnabled returns false for them and the list does not report clicks on disabled
        // rows.
        SettingItem item = items.get(position);
        switch(item.getType()) {
        case SettingItem.TYPE_SELECTOR:
            if ("awb".equals(item.optionName)) {
                showWhiteBalanceOptionDialog();
            }
            if ("video_resolution".equals(item.optionName)) {
                showVideoSizeOptionDialog();
            }
            // Both time lapse rows share one dialog, and it writes the camera's time lapse
            // interval whichever of the two rows was tapped.
            if ("time_lapse".equals(item.optionName) || "burst".equals(item.optionName)) {
                showTimeLapseIntervalDialog();
            }
            if ("slow_motion".equals(item.optionName)) {
                showSlowMotionDialog();
            }
            if ("photo_resolution".equals(item.optionName)) {
                showImageSizeOptionDialog();
            }
            if ("self_timer".equals(item.optionName)) {
                showDelayTimeOptionDialog();
            }
            if ("photo_burst".equals(item.optionName)) {
                showBurstOptionDialog();
            }
            if ("date_stamp".equals(item.optionName)) {
                showDateStampOptionDialog();
            }
            if ("power_supply".equals(item.optionName)) {
                showElectricityFrequencyOptionDialog();
            }
            break;

        case SettingItem.TYPE_CLICK:
            if("format".equals(item.optionName))
                showFormatConfirmDialog();
            if("wifi".equals(item.optionName))
                showCameraConfigurationDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Single choice variant: shows the options with checkedItem preselected. If a dialog from
     * either variant is still showing, the call does nothing, so a quick second tap cannot stack a
     * second dialog. The listener is responsible for dismissing the dialog.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] options,
                                  int checkedItem,DialogInterface.OnClickListener listener,final boolean cancelable) {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(options, checkedItem, listener).create();
            optionDialog.setCancelable(cancelable);
            optionDialog.setCanceledOnTouchOutside(cancelable);
            optionDialog.show();
        }
    }

    /**
     * List variant with no preselected entry. It follows the same one-at-a-time rule as the single
     * choice variant, since both assign and check optionDialog.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] options,DialogInterface.OnClickListener listener,final boolean cancelable) {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new AlertDialog.Builder(this).setTitle(title).setItems(options, listener).create();
            optionDialog.setCancelable(cancelable);
            optionDialog.setCanceledOnTouchOutside(cancelable);
            optionDialog.show();
        }
    }
    /**
     * Offers slow motion choices with the current one preselected. The current SDK value is mapped
     * to its UI string with key 10, the list is searched for that string, and the chosen entry is
     * mapped back to an SDK value with the same key before it is written.
     */
    private void showSlowMotionDialog(){
        final String title = res.getString(R.string.slowmotion);
        final String[] slowmotionUIStrings = uiDisplayResource.getSlowMotion();
        if (slowmotionUIStrings == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "slowmotionUIString == null");
            return;
        }
        int stringLen = slowmotionUIStrings.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(10, cameraProperties.getCurrentSlowMotion());
        // Stays 0 when no entry matches, so the first option is then preselected; if several
        // entries matched, the last one would be preselected.
        int checkedItem = 0;
        for (int i = 0; i < stringLen; i++) {
            if (slowmotionUIStrings[i].equals(uiInfoCurrent.uiStringInSetting)) {
                checkedItem = i;
            }
        }
        showOptionDialog(title, slowmotionUIStrings, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cast requires the UI to SDK mapping for key 10 to return an Integer.
                int sdkValue = (Integer) reflection.reflectFromUIToSDK(10, slowmotionUIStrings[which]);
                cameraProperties.setSlowMotion(sdkValue);
                // A full reload follows, so the slow motion row shows the value read back from the
                // camera rather than the label that was tapped.
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();
                if (mAdapter == null)
                    return;
            }
        }, true);
    }

    /**
     * White balance uses the list variant, so no entry is preselected. The chosen string is mapped
     * with key 1, written, and the rows are reloaded.
     */
    private void showWhiteBalanceOptionDialog() {
        final String title = getString(R.string.setting_awb);
        final String[] whiteBalanceUIString = uiDisplayResource.getWhiteBalanceUIString();
        if (whiteBalanceUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "whiteBalanceUIString == null");
            return;
        }
        int stringLen = whiteBalanceUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(1,
                cameraProperties.getCurrentWhiteBalance());
        for(int i = 0; i < stringLen; i++){
            whiteBalanceUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, whiteBalanceUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int sdkValue = (Integer) reflection.reflectFromUIToSDK(1,
                        whiteBalanceUIString[which]);
                cameraProperties.setWhiteBalance(sdkValue);
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();

                if (mAdapter == null)
                    return;

            }
        }, true);
    }

    /**
     * Self timer dialog. Picking a delay above zero sets burst to 1 before the delay is written,
     * so a timed capture and a multi-shot burst are not set together by this dialog;
     * showBurstOptionDialog applies the same rule from the other side.
     */
    private void showDelayTimeOptionDialog() {
        final String title = getString(R.string.stream_set_timer);
        final String[] delayTimeUIString = uiDisplayResource.getDelayTimeUIString();
        if (delayTimeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "delayTimeUIString == null");
            return;
        }
        int stringLen = delayTimeUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(6,
                cameraProperties.getCurrentCaptureDelay());

        for(int i = 0; i < stringLen; i++){
            delayTimeUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, delayTimeUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int sdkValue = (Integer) reflection.reflectFromUIToSDK(6,
                        delayTimeUIString[which]);
                // For example an entry that maps to 10 writes burst 1 and then delay 10, while an
                // entry that maps to 0 leaves burst as it was.
                if(sdkValue>0){
                    cameraProperties.setCurrentBurst(1);
                }
                cameraProperties.setCaptureDelay(sdkValue);
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();

                if (mAdapter == null)
                    return;

            }
        }, true);
    }

    /**
     * Video resolution dialog. After writing the new size it clears the settings that size rules
     * out, matching the row rules in loadSettingItem, and then reloads the rows so both the values
     * and the row types are updated.
     */
    private void showVideoSizeOptionDialog() {
        final String title = getString(R.string.stream_set_res_vid);
        final String[] videoSizeUIString = uiDisplayResource.getVideoSize();
        if (videoSizeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoSizeUIString == null");
            return;
        }

        int stringLen = videoSizeUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(5, cameraProperties.getCurrentVideoSize());
        for(int i = 0; i < stringLen; i++){
            videoSizeUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, videoSizeUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String str = videoSizeUIString[which];

                if(str.equals("4K 25fps")){
                    str = "4K 25fps";
                }
                // Key 5 yields a String SDK value, in the same form that getCurrentVideoSize
                // returns and that loadSettingItem compares, such as "3840x2160 25".
                String sdkValue =  (String) reflection.reflectFromUIToSDK(5, str);
                // When getVideoSizeFlow returns 1, the preview media stream is stopped before the
                // size is written; the result of stopping is not checked.
                if (cameraProperties.getVideoSizeFlow() == 1) {
                    stopMediaStream();
                }
                cameraProperties.setVideoSize(sdkValue);

                // These branches keep the camera consistent with the rules in loadSettingItem.
                // Picking 4K 15fps, 4K 25fps or 2.7K 30fps turns an active time lapse off by
                // setting its interval to 0. Picking any 15fps, 25fps or 30fps size turns slow
                // motion off if it is on.
                if(str.equals("4K 15fps") || str.equals("4K 25fps") || str.equals("2.7K 30fps")){
                    // Example: choosing "4K 25fps" while the interval is 5 writes 0; with the
                    // interval already 0 nothing is written.
                    int interval=cameraProperties.getCurrentTimeLapseInterval();
                    if(interval>0){
                        cameraProperties.setTimeLapseInterval(0);// timelapse off
                    }
                }
                // Uses contains rather than equals, so any label holding one of these substrings
                // matches, including the three 4K and 2.7K labels above.
                if(str.contains("15fps") || str.contains("25fps") || str.contains("30fps")){
                    int current=cameraProperties.getCurrentSlowMotion();
                    if(current== SlowMotion.SLOW_MOTION_ON){
                        cameraProperties.setSlowMotion(SlowMotion.SLOW_MOTION_OFF);
                    }
                }

                // The reload comes last, so the rows reflect the new size together with any time
                // lapse or slow motion change made above.
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();
                if (mAdapter == null)
                    return;
            }
        }, true);
    }

    /*
     * Stop the media stream.
     */
    private boolean stopMediaStream() {
        boolean retStopFlag = false;
        WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin stop media stream");
        // Delegates to PreviewStream with the preview client that SDKSession supplied when the
        // activity was created, and returns its success flag after logging it.
        retStopFlag = previewStream.stopMediaStream(cameraPreviewStreamClient);
        WriteLogToDevice.writeLog("[Normal] -- Main: ", "end stop media stream =" + retStopFlag);
        WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  stopMediaStream ret = " + retStopFlag);
        return retStopFlag;
    }

    /**
     * Photo resolution dialog. It uses key 4 with String SDK values and the list variant without a
     * preselected entry.
     */
    private void showImageSizeOptionDialog() {
        final String title = getString(R.string.stream_set_res_photo);
        final String[] imageSizeUIString = uiDisplayResource.getImageSize();
        if (imageSizeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "imageSizeUIString == null");
            return;
        }

        int stringLen = imageSizeUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(4,
                cameraProperties.getCurrentImageSize());

        for(int i = 0; i < stringLen; i++){
            imageSizeUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, imageSizeUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String sdkValue = (String) reflection.reflectFromUIToSDK(4,
                        imageSizeUIString[which]);
                cameraProperties.getSupportedImageSizes();
                cameraProperties.setImageSize(sdkValue);
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();

                if (mAdapter == null)
                    return;

            }
        }, true);
    }

    private void showCardInfoDialog() {
        final String title = getString(R.string.card_set_info);
        final String videoRes = uiDisplayResource.getCurrentImageSize().uiStringInSetting;
        uiDisplayResource.getRemainImageNum();
        final String[] imageSize = uiDisplayResource.getImageSize();
        if (imageSize == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "cardInfoString == null");
            return;
        }

        int stringLen = imageSize.length;

        showOptionDialog(title, imageSize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        }, true);
    }

    /**
     * Asks before formatting. Only the positive button posts REQUEST_FORMAT_SD_CARD, and the
     * format itself runs later in settingHandler, after this dialog has been dismissed.
     */
    private void showFormatConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_format_desc);
        builder.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        builder.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                /* Format */
                sendHandleMsg(REQUEST_FORMAT_SD_CARD);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Date stamp dialog. Choices are mapped with key 3 to integer SDK values, written, and
     * followed by a reload.
     */
    private void showDateStampOptionDialog() {
        String title = getString(R.string.setting_datestamp);
        final String[] dateStampUIString = uiDisplayResource.getDateStampUIString();
        if (dateStampUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "dateStampUIString == null");
            return;
        }
        int stringLen = dateStampUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(3,
                cameraProperties.getCurrentDateStamp());

        for(int i = 0; i < stringLen; i++){
            dateStampUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, dateStampUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int value = (Integer) reflection.reflectFromUIToSDK(3,
                        dateStampUIString[which]);
                Log.d("tigertiger", "----------------value =" + value);
                cameraProperties.setDateStamp(value);
                dialog.dismiss();
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();
                if (mAdapter == null)
                    return;
            }
        }, true);
    }

    /**
     * Light frequency dialog. Choices are mapped with key 2 to integer SDK values, written, and
     * followed by a reload.
     */
    private void showElectricityFrequencyOptionDialog() {
        String title = getString(R.string.setting_power_supply);
        final String[] eleFreUIString = uiDisplayResource.getEleFreValueUIString();
        if (eleFreUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "eleFreUIString == null");
            return;
        }

        int stringLen = eleFreUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(2,
                cameraProperties.getCurrentLightFrequency());
        for(int i = 0; i < stringLen; i++){
            eleFreUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, eleFreUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int sdkValue = (Integer) reflection.reflectFromUIToSDK(2,
                        eleFreUIString[which]);
                cameraProperties.setLightFrequency(sdkValue);
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();
                if (mAdapter == null)
                    return;
            }
        }, true);
    }

    /**
     * Interval labels come from TimeLapseInterval rather than UIDisplayResource. The tapped index
     * picks the value from getValueStringInt, so that array must line up with getValueStringList
     * entry for entry.
     */
    private void showTimeLapseIntervalDialog() {
        Log.d("tigertiger", "showTimeLapseIntervalDialog");
        String title = getString(R.string.setting_time_lapse_interval);
        final String[] videoTimeLapseIntervalString = TimeLapseInterval.getInstance().getValueStringList();
        if (videoTimeLapseIntervalString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoTimeLapseIntervalString == null");
            return;
        }
        for(String value: videoTimeLapseIntervalString) {
            value.equals(TimeLapseInterval.getInstance().getCurrentValue());
        }
        showOptionDialog(title, videoTimeLapseIntervalString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: tapping the third label writes getValueStringInt()[2] as the interval.
                cameraProperties.setTimeLapseInterval(TimeLapseInterval.getInstance().getValueStringInt()[which]);
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();
                if (mAdapter == null)
                    return;
            }
        }, true);
    }

    /**
     * Burst count dialog. It offers a trimmed copy of the burst labels and writes the chosen
     * count, clearing the self timer first when the count is above one.
     */
    private void showBurstOptionDialog() {
        String title = getString(R.string.setting_burst);
        final String[] burstNumUIString = uiDisplayResource.getBurstNumUIString();
        if (burstNumUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "burstUIString == null");
            return;
        }
        int len = burstNumUIString.length;
        // Lists longer than two drop their last entry: four labels become three options, while a
        // list of one or two is kept whole.
        if (len > 2) {
            len = len-1;
        }
        // Built as a copy, so the array returned by UIDisplayResource is not changed by the
        // trimming.
        final String[] burstUIString = new String[len];
        for (int i = 0; i < burstUIString.length; i++) {
            burstUIString[i] = burstNumUIString[i];
        }
        int stringLen = burstUIString.length;
        UIInfo uiInfoCurrent = reflection.reflectFromSDKToUI(0,
                cameraProperties.getCurrentBurstNum());

        for(int i = 0; i < stringLen; i++){
            burstUIString[i].equals(uiInfoCurrent.uiStringInSetting);
        }
        showOptionDialog(title, burstUIString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int sdkValue = (Integer) reflection.reflectFromUIToSDK(0,
                        burstUIString[which]);
                // Counterpart of the rule in showDelayTimeOptionDialog. For example a burst of 3
                // writes delay 0 and then burst 3, while a burst of 1 leaves the delay alone.
                if(sdkValue>1){
                    cameraProperties.setCaptureDelay(0);
                }
                cameraProperties.setCurrentBurst(sdkValue);
                sendHandleMsg(REQUEST_UPDATE_SETTING);
                dialog.dismiss();
                if (mAdapter == null)
                    return;
            }
        }, true);
    }
    /**
     * Edits the camera's Wi-Fi name and password, prefilled from CameraProperties. When the user
     * taps Set, the input is checked, the name is written only if it changed, and the password is
     * written; on success both are saved to the camerainfo preferences, and either outcome ends in
     * a dialog whose button calls GlobalApp.exit().
     */
    private void showCameraConfigurationDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.camera_name_password_set, null);

        final EditText txtSsid = (EditText) view.findViewById(R.id.camera_name);
        final String  oldssid = cameraProperties.getCameraSsid();
        txtSsid.setText(oldssid);

        final EditText txtPwd = (EditText) view.findViewById(R.id.wifi_password);
        txtPwd.setText(cameraProperties.getCameraPassword());

        dialog = new AlertDialog.Builder(this).setTitle(R.string.camera_wifi_configuration).setView(view).setCancelable(true)
                .setPositiveButton(R.string.camera_configuration_set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String ssid = txtSsid.getText().toString();
                        String password = txtPwd.getText().toString();
                        // The name must be 1 to 12 characters long: an empty name or a 13
                        // character name shows camera_name_limit and writes nothing.
                        if ((ssid.length() > 12) || (ssid.length() < 1)) {
                            Toast.makeText(CameraSetting.this, R.string.camera_name_limit,Toast.LENGTH_SHORT).show();
                            return;
                        }if (( password.length() > 10) || (password.length() < 8)) {
                            Toast.makeText(CameraSetting.this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            try {
                                // Sets the dialog's private mShowing field, looked up on the
                                // superclass of the dialog's runtime class, through reflection.
                                // Any exception here or in the writes below goes to the catch
                                // block, where it is only printed.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                                // Compares the input with the name read when the dialog opened, so
                                // an unchanged name is not sent to the camera again.
                                if (!oldssid.equals(txtSsid.getText().toString()))
                                    cameraProperties.setCameraSsid(txtSsid.getText().toString());
                                
                                // Only the password write's result decides between the success and
                                // failure dialogs; the name write's outcome is not checked.
                                if (cameraProperties.setCameraPassword(txtPwd.getText().toString())) {
                                    
                                    // Stores the entered name and password under the keys ssid and
                                    // pwd in private preferences; commit writes them
                                    // synchronously.
                                    SharedPreferences spf = getSharedPreferences("camerainfo", MODE_PRIVATE);
                                    SharedPreferences.Editor e = spf.edit();
                                    e.putString("ssid", txtSsid.getText().toString());
                                    e.putString("pwd", txtPwd.getText().toString());
                                    e.commit();
                                    Dialog resultDialog = new AlertDialog.Builder(CameraSetting.this)
                                    .setMessage(R.string.wifi_change_ok_msg1).setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            GlobalApp.getInstance().exit();
                                        }
                                    }).create();
                                    resultDialog.show();
                                    // The result dialog cannot be cancelled or dismissed by an
                                    // outside touch, so its button, which calls GlobalApp.exit(),
                                    // is the only way out of it.
                                    resultDialog.setCancelable(false);
                                    resultDialog.setCanceledOnTouchOutside(false);
                                } else {
                                    // On a failed password write the user is shown
                                    // stream_set_error, and its button also calls
                                    // GlobalApp.exit().
                                    new AlertDialog.Builder(CameraSetting.this)
                                    .setMessage(R.string.stream_set_error)
                                    .setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            GlobalApp.getInstance().exit();
                                        }
                                    }).create().show();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).create();
        dialog.show();

    }
    /**
     * Created while the activity's fields are initialised, so it is bound to the looper of the
     * thread that built the activity, and the messages posted by sendHandleMsg are handled there
     * one at a time.
     */
    private Handler settingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case REQUEST_UPDATE_SETTING:
                // loadSettingItem re-creates every SettingItem, and each constructor queries the
                // camera for its current value, so this reload is what refreshes the displayed
                // values.
                loadSettingItem();
                mAdapter.notifyDataSetChanged();
                Toast.makeText(CameraSetting.this, R.string.stream_set_complete, Toast.LENGTH_SHORT).show();
                // Set complete
                break;
            case REQUEST_FORMAT_SD_CARD:
                // formatStorage runs inside the handler callback. On success the static isFormat
                // flag is set and GlobalApp's file list is reset; on failure only a toast is
                // shown.
                if (cameraAction.formatStorage()) {
                    isFormat = true;
                    ((GlobalApp) CameraSetting.this.getApplication()).resetFileList();
                    Toast.makeText(CameraSetting.this, R.string.setting_formatted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CameraSetting.this, R.string.dialog_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * One row of the list. type picks the layout and the click behaviour, optionName is the key
     * that onItemClick and getOptionValue switch on, and optionValue is the display text read from
     * the camera once, in the constructor.
     */
    public static class SettingItem implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Row type constants. Each one is also used as the adapter's view type, so each must stay
         * below the 9 returned by getViewTypeCount.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_PICKER = 1;
        public static final int TYPE_SELECTOR = 2;
        public static final int TYPE_SWITCH = 3;
        public static final int TYPE_CLICK = 4;
        public static final int TYPE_CLICK_NO_VALUE = 5;
        public static final int TYPE_CLICK_NO_RIGHT_ARRAY = 6;
        public static final int TYPE_EMPTY = 7;

        public int type;
        public String displayName;
        public String optionName;
        public String optionValue;
        public boolean enable = true;
        public Reflection reflection = new Reflection();
        public SDKReflectToUI sdkReflectToUI = SDKReflectToUI.getInstance();
        public CameraProperties cameraProperty = CameraProperties.getInstance();

        public SettingItem(String displayName, String optionName, int type) {
            this.displayName = displayName;
            this.optionName = optionName;
            // The value is computed before the type is set and depends only on optionName and the
            // camera's state at this moment; later camera changes show only after the row is
            // rebuilt.
            this.optionValue = getOptionValue(optionName);
            this.type = type;
        }
        public int getType(){
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }

        /**
         * Two items are equal when they are of the same class and share an optionName, whatever
         * their type or value; every header row uses an empty name, so all headers are equal to
         * each other.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;

            String target = ((SettingItem)o).optionName;
            if (target != null && this.optionName.equals(target))
                return true;
            return false;
        }

        /**
         * Independent if blocks, each matching one name. Names with no block, such as the headers'
         * empty string, "format" and "wifi", keep the empty default. Each block maps the camera's
         * current SDK value to its UI string with the same key the matching dialog uses.
         */
        private String getOptionValue(String optionName) {
            String optionValue = "";
            if("video_resolution".equals(optionName)){
                optionValue = reflection.reflectFromSDKToUI(5, cameraProperty.getCurrentVideoSize()).uiStringInSetting;
            }
            if("awb".equals(optionName)){
                optionValue = sdkReflectToUI.getReflectUIInfo(1, cameraProperty.getCurrentWhiteBalance()).uiStringInSetting;
            }

            if ("loop_record".equals(optionName)) {
                optionValue  = res.getString(R.string.setting_off);
            }
            // The video and photo time lapse rows show the same text, since both read the current
            // value from TimeLapseInterval.
            if ("time_lapse".equals(optionName)) {
                if(cameraProperty.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)){
                    optionValue = TimeLapseInterval.getInstance().getCurrentValue();
                }else{
                    optionValue = res.getString(R.string.setting_not_support);
                }
            }
            if("photo_resolution".equals(optionName)){
                optionValue = sdkReflectToUI.getReflectUIInfo(4, cameraProperty.getCurrentImageSize()).uiStringInSetting;
            }
            if ("burst".equals(optionName)) {
                if(cameraProperty.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)){
                    optionValue = TimeLapseInterval.getInstance().getCurrentValue();
                }else{
                    optionValue = res.getString(R.string.setting_not_support);
                }
            }
            if ("power_supply".equals(optionName)) {
                optionValue = sdkReflectToUI.getReflectUIInfo(2, cameraProperty.getCurrentLightFrequency()).uiStringInSetting;
            }
            if("self_timer".equals(optionName)){
                optionValue = sdkReflectToUI.getReflectUIInfo(6, cameraProperty.getCurrentCaptureDelay()).uiStringInSetting;
            }

            if ("photo_burst".equals(optionName)) {
                if(cameraProperty.hasFunction(CameraProperties.BURST_NUMBER)){
                    optionValue = sdkReflectToUI.getReflectUIInfo(0, cameraProperty.getCurrentBurstNum()).uiStringInSetting;
                }else{
                    optionValue = res.getString(R.string.setting_not_support);
                }
            }

            if ("slow_motion".equals(optionName)) {
                if(cameraProperty.hasFunction(CameraProperties.SLOW_MOTION)){
                    optionValue = sdkReflectToUI.getReflectUIInfo(10, cameraProperty.getCurrentSlowMotion()).uiStringInSetting;
                }else{
                    optionValue = res.getString(R.string.setting_not_support);
                }
            }
            if ("upsidedown".equals(optionName)) {
                if(cameraProperty.hasFunction(CameraProperties.UPSIDE_DOWN)){
                    // Lowercased so that getView can compare it with "on" when it sets the switch.
                    optionValue = sdkReflectToUI.getReflectUIInfo(11, cameraProperty.getCurrentUpsideDown()).uiStringInSetting.toLowerCase();
                }else{
                    optionValue = res.getString(R.string.setting_not_support);
                }
            }
            if ("date_stamp".equals(optionName)) {
                if(cameraProperty.hasFunction(CameraProperties.DATE_STAMP)){
                    optionValue = sdkReflectToUI.getReflectUIInfo(3, cameraProperty.getCurrentDateStamp()).uiStringInSetting;
                }else{
                    optionValue = res.getString(R.string.setting_not_support);
                }
            }
            return optionValue;
        }
    }

    /**
     * Draws items by type and forwards switch toggles to the camera. It reads the activity's items
     * list directly, so it sees changes only after notifyDataSetChanged.
     */
    private class SettingItemAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener {

        public SettingItemAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the type constant itself as the view type, so a recycled view handed to
            // getView always has the layout its row needs.
            return items.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Must be greater than the largest type constant, 7, or a view type would fall outside
            // the range the list can recycle.
            return 9;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            SettingItem item = items.get(position);
            // A new view is inflated by type and its widgets are cached in a ViewHolder; a
            // recycled view reuses its cached holder, which matches because the view type is the
            // same.
            if (convertView == null) {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                switch(type) {
                case SettingItem.TYPE_HEADER:
                    convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_header, null);
                    holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                    break;
                // Selector and click style rows share one layout that has both a name and a value.
                case SettingItem.TYPE_SELECTOR:
                case SettingItem.TYPE_CLICK_NO_RIGHT_ARRAY:
                case SettingItem.TYPE_PICKER:
                case SettingItem.TYPE_CLICK:
                case SettingItem.TYPE_CLICK_NO_VALUE:
                    convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_selector, null);
                    holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                    holder.tvValue = (TextView)convertView.findViewById(R.id.tvValue);
                    break;
                case SettingItem.TYPE_SWITCH:
                    convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_switcher, null);
                    holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                    holder.swtOption = (Switch)convertView.findViewById(R.id.switcher);
                    break;
                // Empty rows use their own layout but still show the name and value, so a setting
                // ruled out by the video size keeps its current value visible.
                case SettingItem.TYPE_EMPTY:
                    convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_show, null);
                    holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                    holder.tvValue = (TextView)convertView.findViewById(R.id.tvValue);
                    break;
                default:
                    // Any other type gets a layout with no holder fields filled in, so nothing is
                    // bound to it below.
                    convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_empty, null);
                    break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the fields that the layout provided are non null, so each one is checked before
            // binding.
            if (holder != null) {
                if (holder.tvName != null) {
                    holder.tvName.setText(item.displayName);
                }
                if (holder.tvValue != null) {
                    holder.tvValue.setText(item.optionValue);
                }
                if (holder.swtOption != null) {
                    // Checked only for the exact text "on"; a value of "off" or a not-supported
                    // message leaves the switch unchecked.
                    if ("on".equals(item.optionValue))
                        holder.swtOption.setChecked(true);
                    else
                        holder.swtOption.setChecked(false);

                    // The row item is carried on the switch's tag so that onCheckedChanged can
                    // tell which setting was toggled.
                    holder.swtOption.setTag(item);
                    holder.swtOption.setOnCheckedChangeListener(this);
                }
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            int type = items.get(position).type;
            if (type != SettingItem.TYPE_HEADER
                    && type != SettingItem.TYPE_EMPTY
                    && type != SettingItem.TYPE_SWITCH) {
                return true;
            }
            return false;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the upside-down item acts. The new state is written at once and a toast appears
            // only on success, with no list reload, so optionValue keeps the text it had when the
            // row was built.
            SettingItem item = (SettingItem) buttonView.getTag();
            if ("upsidedown".equals(item.optionName)) {
                boolean success = cameraProperties.setUpsideDown(isChecked?Upside.UPSIDE_ON:Upside.UPSIDE_OFF);
                if (success) {
                    Toast.makeText(CameraSetting.this, R.string.stream_set_complete, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private class ViewHolder{
            public  TextView tvName;
            public  TextView tvValue;
            public  Switch swtOption;
        }
    }
}
