/*
 * Runs the home screen that finds a camera over Wi-Fi, connects to it and opens the preview or
 * file screen for its type; it also drives the sliding menu, the feedback badge and the update
 * prompt. A type code read from the current BSSID picks one of four connect paths: an SDK session
 * polled by a Timer, a command-helper session answered through onReceiveMessage, a device search
 * and connect through RPToolUtil callbacks, or HTTP commands on a worker thread. Timer tasks,
 * callbacks and worker threads mostly report by posting codes to mHandler, which runs on the main
 * thread and moves the flow forward. On CONNECT_FAILED it switches cameraType to the next type
 * until allTryCnt reaches 2. Static and GlobalApp state such as cameraType, setInfo, unDevice,
 * upMsgC and isConnectMsg link these steps to later screens, and onResume resets the per-attempt
 * counters.
 */
package com.obrenix.hd.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.dawnwin.PhoneUtil;
import com.dawnwin.UploadCameraCollect;
import com.dawnwin.UploadMsgCollect;
import com.dawnwin.UploadPhoneCollect;
import com.zenvitor.MyDialogFragment;
import com.zenvitor.activity.FeedbackFragmentActivity;
import com.zenvitor.activity.LocalAlbumActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.view.SlidingMenu;
import com.icatch.wificam.customer.ICatchWificamLog;
import com.icatch.wificam.customer.type.ICatchLogLevel;
import com.tortetec.example.VideoActivity;
import com.tortetec.util.FileEntity;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SendCmdParseEntity;
import com.tortetec.util.Util;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.rp.rptool.model.RPDevice;
import com.rp.rptool.util.RPIOCtrlDefs;
import com.rp.rptool.util.RPToolUtil;
import com.obrenix.app.R;
import com.obrenix.app.controller.sdkApi.CameraFixedInfo;
import com.obrenix.app.controller.sdkApi.CameraProperties;
import com.obrenix.app.controller.sdkApi.SDKSession;
import com.obrenix.app.function.WifiCheck;
import com.obrenix.app.plus.activity.MovieListActivity;
import com.obrenix.hd.app.common.ExitApp;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.common.SystemCheckTools;
import com.obrenix.hd.app.common.WifiAdminTool;
import com.obrenix.hd.app.edit.util.ToastUtils;
import com.obrenix.hd.app.v5.PreviewActivity;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.entity.PreviewSetInfo;
import com.obrenix.hd.app.v5.util.MyGetDate;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @name WIFI connect activity
 * @describle camera wifi connect to phone wifi
 */
public class Main extends Activity implements CameraMessageCallback {

    /**
     * Codes posted to mHandler to report steps of the connection flow. SEARCH_FAILED equals -1,
     * the value handleRPToolCallback treats as do-not-forward, so a device callback can never
     * raise it.
     */
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_FAILED = -2;
    public static final int SEARCH_FAILED = -1;
    public static final int SEARCHING_WIFI = 0;
    public static final int CONNECTING_CAMERA = 2;
    public static final int APP_STATUS = 3;
    public static final int APP_OK = 4;
    public static final int APP_ALL_SET = 5;
    private final String TAG = "QuanZhi";
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private ProgressBar connectLoading;
    private TextView btnConnect, tvDownload;
    private ImageButton btnMenu;
    private ImageView ivMenuRed;
    private TextView tvFankuiCount;
    private RelativeLayout rlFankui, rlLocalAlbum, rl_teacher, rl_about;
    private SlidingMenu sliding_menu;
    private boolean allowClickButton = true;
    private TextView tvConnectInfo;
    private WifiAdminTool wifiAdmin;
    private long exitTime = 0;
    private ProgressDialog progressDialog;
    /**
     * Makes initApp run at most once per resume on the cameraType 30/60 path; onResume sets it
     * back to false.
     */
    boolean isAppInited = false;
    /**
     * True once the phone counts as joined to a camera network, because searchCameraWifi found a
     * camera BSSID online or a session poll succeeded. mSearchWifiRunnable and startConnectWifi
     * branch on it, and onResume clears it.
     */
    private boolean wifiConnected = false;
    private boolean cameraConnected = false;
    /**
     * Counts ticks of the running connect timer; every start method zeroes it before scheduling,
     * so each attempt gets its own limit.
     */
    private int reconnectTime = 0;
    /**
     * Number of scans mSearchWifiRunnable has made; it gives up after five and onResume zeroes it.
     */
    private int connectTimes = 0;
    private int checkTimes = 0;
    private boolean shouldWifiConfig = false;
    /**
     * Scan results whose BSSID isObreNixCamera scores above 0, rebuilt on each scan;
     * startConnectWifi only ever uses the first entry.
     */
    private List<ScanResult> cameraWifiList = new ArrayList<ScanResult>();
    /**
     * At most one TimerTask and Timer pair is live, since every start method calls
     * stopConnectTimer before scheduling a new pair.
     */
    private TimerTask task;
    private Timer connectTimer;
    /**
     * True after a search reply naming exactly one device; while it is set, SEND_SEARCH_DEVICE
     * requests do nothing.
     */
    private boolean hasSearchedDev = false;
    private AmbaCommandHelper mCommandHelper;
    /**
     * Static so screens opened later can read it; connectionSuccess creates a fresh instance and
     * the command 3 reply fills it.
     */
    public static PreviewSetInfo setInfo;
    private SharedPreferences sharedPreferences;
    String ssidTemp;
    private SharedPreferences.Editor editor;
    private String date;
    private AlertDialog dialog;
    public static int cameraType; // 1: UN, 5/7/10: AMBA, 30/60: SunPlus
    public static boolean isFirst;
    /**
     * Static holder for phone and camera details, recreated on each CONNECT_SUCCESS and on the
     * HTTP command path; collectPhoneMsg and collectCameraMsg both write into it, so they must run
     * after it exists.
     */
    public static UploadMsgCollect upMsgC;
    /**
     * Device built from the latest search reply; the connect responses set its sid, which
     * connectSuccess puts into each command it sends.
     */
    public static RPDevice unDevice;
    /**
     * Codes from 100 up are internal steps of the RPToolUtil search and connect exchange and do
     * not overlap the public codes 0 to 5, -1 or -2.
     */
    private static final int OPT_REFRESH_DEVICE = 100;
    private static final int RESP_SEARCH_DEVICE = 201;
    private static final int RESP_CONNECT_DEVICE_SUCCESS = 202;
    private static final int RESP_CONNECT_DEVICE_FAIL = 203;
    private static final int SEND_SEARCH_DEVICE = 101;
    private static final int SEND_CONNECT_DEVICE = 102;
    private static final int SEND_IOCTRL_MSG = 103;

    private Context mContext;

    /**
     * Built on the main thread with no Looper given, so it is bound to the main looper: every case
     * below runs on the UI thread even when posted from a Timer thread, a worker thread or a
     * device callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // APP_OK is posted when a command 2 message arrives. It relies on setInfo
                // created in connectionSuccess and on upMsgC created in the CONNECT_SUCCESS case.
                // The SSID is stored without the double quotes it may be wrapped in. isNotV5,
                // decided while parsing the settings reply, picks which PreviewActivity opens.
                case APP_OK:
                    //Mofang
                    isFirst = true;
                    GlobalApp.CAMERA_FILTER = wifiAdmin.getSSID().replace("\"", "");
                    collectCameraMsg("AMBA", setInfo.getSw_version(), "1");
                    Intent intent = new Intent();
                    if (!GlobalApp.isNotV5) {
                        intent.setClass(Main.this, PreviewActivity.class);
                    } else {
                        intent.setClass(Main.this,
                                com.obrenix.hd.app.t5.PreviewActivity.class);
                    }
                    startActivity(intent);
                    break;
                case SEARCHING_WIFI:
                    tvConnectInfo.setVisibility(View.VISIBLE);
                    tvConnectInfo.setText(R.string.searching_camera);
                    break;
                case CONNECTING_CAMERA:
                    tvConnectInfo.setText(R.string.connect_camera);
                    break;
                // Pending scans are removed and any polling timer is stopped before branching, so
                // later ticks of an attempt that already succeeded do not post CONNECT_FAILED.
                case CONNECT_SUCCESS:
                    stopConnectTimer();
                    Log.e("", "CONNECT_SUCCESS");
                    mHandler.removeCallbacks(mSearchWifiRunnable);
                    Log.e("", "CONNECT_SUCCESS 1");
                    stopConnectTimer();
                    Log.e("", "CONNECT_SUCCESS 2");
                    // upMsgC must exist before collectPhoneMsg here and before each branch below
                    // reaches collectCameraMsg, directly or through later replies.
                    upMsgC = new UploadMsgCollect();
                    collectPhoneMsg();
                    // The branch follows cameraType as last set by the button click or
                    // startTryNextConnect: 30/60 open CameraMain through redirectToMain, 5/7/10
                    // request all current settings, 1 sends the first device commands. Type 8
                    // never arrives here because its HTTP path opens VideoActivity itself.
                    if (cameraType == 30 || cameraType == 60) {
                        if (!isAppInited) {
                            initApp();
                        }
                        redirectToMain();
                    } else if (cameraType == 5 || cameraType == 7 || cameraType == 10) {
                        //Mofang
                        connectionSuccess();
                    } else if (cameraType == 1) {
                        connectSuccess();
                    }
                    break;
                case CONNECT_FAILED:
                    // Switches to the next camera type while fewer than two switches have been
                    // made. Example, starting from type 30: the first failure switches to 5
                    // (allTryCnt 1), the second to 1 (allTryCnt 2), and the third ends the
                    // attempt, so at most three types are tried per button press.
                    if (allTryCnt < 2) {
                        startTryNextConnect();
                    } else {
                        // Giving up clears the scan state so the next press starts from a fresh
                        // search.
                        mHandler.removeCallbacks(mSearchWifiRunnable);
                        wifiConnected = false;
                        cameraWifiList.clear();
                        tvConnectInfo.setText(R.string.connect_camera_failed);
                        stopConnectTimer();
                        showHintDialog();
                    }
                    break;
                case SEARCH_FAILED:
                    // Posted by mSearchWifiRunnable once its scans found no camera network.
                    mHandler.removeCallbacks(mSearchWifiRunnable);
                    tvConnectInfo.setText(R.string.searching_camera_failed);
                    dialog = new AlertDialog.Builder(Main.this)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).setTitle(R.string.warning_title)
                            .setMessage(R.string.dialog_timeout).create();
                    dialog.show();
                    break;
                // Both codes send the phone's current date as the camera_clock setting;
                // APP_ALL_SET is posted once the command 3 settings reply has been parsed.
                case APP_STATUS:
                    date = MyGetDate.getdate();
                    mCommandHelper.sendSetSetting("camera_clock", date);
                    break;
                case APP_ALL_SET:
                    date = MyGetDate.getdate();
                    mCommandHelper.sendSetSetting("camera_clock", date);
                    break;
                // Posted by respConnectDevSuccess after the device's sid is stored.
                case OPT_REFRESH_DEVICE:
                    refreshDevice();
                    break;
                case SEND_SEARCH_DEVICE:
                    // Once a single device has been found, search requests are skipped. An empty
                    // search reply in respSearchDevice or a new UN connect clears hasSearchedDev.
                    if (!hasSearchedDev) {
                        RPToolUtil.getInstance().sendSearchDevice();
                    }
                    break;
                // These carry their payload in msg.obj, so the cast must match what the sender
                // attached: an RPDevice or an IOCtrlMessage.
                case SEND_CONNECT_DEVICE:
                    sendConnectDevice((RPDevice) msg.obj);
                    break;
                case SEND_IOCTRL_MSG:
                    sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                    break;
                // The payload is the IOCtrlReturnMsg that callbackListener attached as msg.obj.
                case RESP_SEARCH_DEVICE:
                    respSearchDevice((IOCtrlReturnMsg) msg.obj);
                    break;
                case RESP_CONNECT_DEVICE_SUCCESS:
                    respConnectDevSuccess((IOCtrlReturnMsg) msg.obj);
                    break;
                case RESP_CONNECT_DEVICE_FAIL:
                    respConnectDevFail((IOCtrlReturnMsg) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Number of type switches made by startTryNextConnect during one button press; onClick resets
     * it and CONNECT_FAILED stops switching at 2.
     */
    private int allTryCnt = 0;
    /**
     * Reschedules itself every second until a camera network is known. Example with nothing found:
     * the runs with connectTimes 0 to 4 scan and reschedule, and the sixth run, about five seconds
     * after the first, posts SEARCH_FAILED. A found network or an existing connection moves on to
     * startConnectWifi instead.
     */
    private Runnable mSearchWifiRunnable = new Runnable() {
        @Override
        public void run() {
            // searchCameraWifi may set wifiConnected or fill the list, so each run first checks
            // what the previous scan produced.
            if (wifiConnected || (cameraWifiList != null && cameraWifiList.size() != 0)) {
                sendHandleMsg(CONNECTING_CAMERA);
                startConnectWifi();
            } else {
                if (connectTimes < 5) {
                    searchCameraWifi();
                    connectTimes++;
                    mHandler.postDelayed(mSearchWifiRunnable, 1000);
                } else {
                    sendHandleMsg(SEARCH_FAILED);
                }
            }
        }
    };
    /**
     * Maps each RPToolUtil response type to an action. Some types only set GlobalApp flags or are
     * parsed right here, on whatever thread delivers the callback; only types that leave msg.what
     * other than -1 are posted to mHandler.
     */
    private RPToolUtil.RPToolCallbackListener callbackListener = new RPToolUtil.RPToolCallbackListener() {

        @Override
        public void handleRPToolCallback(IOCtrlReturnMsg returnMsg) {
            LogManager.d(TAG, "handleUNToolCallback() type = " + returnMsg.getIOCTRLType());
            Message msg = mHandler.obtainMessage();
            msg.obj = returnMsg;
            msg.what = -1;
            // only responses that set msg.what are forwarded to the handler
            switch (returnMsg.getIOCTRLType()) {
                // Flag-only cases leave what at -1, so the handler never sees them and the
                // GlobalApp flag is their only effect.
                case 8196:
                    GlobalApp.isRefresh = true;
                    break;
                // Connect success, connect failure and search replies go to the handler so their
                // processing runs on the UI thread.
                case 12289:
                    msg.what = RESP_CONNECT_DEVICE_SUCCESS;
                    break;
                case 12290:
                    msg.what = RESP_CONNECT_DEVICE_FAIL;
                    break;
                case 12322:
                    // Any queued search retry is dropped once a search reply arrives;
                    // respSearchDevice queues a new one if the reply lists no device.
                    msg.what = RESP_SEARCH_DEVICE;
                    //clear SEARCH_DEVICE
                    if (mHandler.hasMessages(SEND_SEARCH_DEVICE)) {
                        mHandler.removeMessages(SEND_SEARCH_DEVICE);
                    }
                    break;
                case 40962:
                case 40964:
                case 40966:
                case 40968:
                case 41029:
                case 41035:
                case 41037:
                case 41039:
                case 41049:
                    GlobalApp.isSetValue = true;
                    break;
                case 40992:
                case 41010:
                    GlobalApp.isRefresh = true;
                    break;
                // The file list is parsed here rather than through mHandler, so respGetAllFile
                // runs, sleeps and may start an activity on the delivering thread.
                case 40998:
                    respGetAllFile(returnMsg);
                    break;
                // The capacity structure is decoded from the raw payload; only its remain field is
                // kept, in GlobalApp.sdFree.
                case 41003: {
                    RPIOCtrlDefs.AW_cdr_tf_capacity capacity = new RPIOCtrlDefs.AW_cdr_tf_capacity(returnMsg.getData());
                    GlobalApp.isAliveRefresh = true;
                    GlobalApp.sdFree = capacity.remain;
                    LogManager.e("", "AW_cdr_cmd_resp sdfree = " + GlobalApp.sdFree + "," + capacity.total);
                }
                break;
                case 41005:
                    GlobalApp.isRefresh = true;
                    break;
                // These responses are consumed with no effect and no message, including the reply
                // to the 41012 request that connectSuccess sends.
                case 41012:
                case 41016:
                case 41017:
                    break;
                // Like 40998, parsed directly on the delivering thread.
                case 41013:
                    respGetConfig(returnMsg);
                    break;
                case 41019:
                    GlobalApp.isRefresh = true;
                    break;
                case 41031:
                    GlobalApp.isRefresh = true;
                    break;
                // The same response type fills a different list depending on CameraMain.isPreview:
                // the first entry of GlobalApp.filesList during preview, otherwise the
                // MovieListActivity entry at thumbIndex.
                case 41033:
                    if (com.obrenix.app.plus.activity.CameraMain.isPreview) {
                        respGetNewFileThumb(returnMsg);
                    } else {
                        respGetFileThumb(returnMsg);
                    }
                    break;
                // Unlisted types are forwarded with what set to the type number itself; the
                // handler acts only if that number equals one of its own codes and otherwise drops
                // it in its default case.
                default:
                    msg.what = returnMsg.getIOCTRLType();
                    break;
            }
            if (msg.what != -1) {
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Collects the file list text across the chunks of a multi-part 40998 reply until the last
     * chunk arrives; cleared when a chunk with currentIndex 0 starts a new listing.
     */
    String allFile = "";

    /**
     * wifiAdmin is recreated on every start; the connect button, searchCameraWifi and
     * collectCameraMsg all depend on it, so none of them may run before onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        wifiAdmin = new WifiAdminTool(this);
        ExitApp.getInstance().addActivity(this);
    }

    /**
     * Moves cameraType to the next type and restarts the matching connect routine: 1 and 8 go to
     * 30, 30 and 60 go to 5, and 5, 7 and 10 go to 1, so the order cycles 30, 5, 1. Any other type
     * is left unchanged and nothing restarts.
     */
    private void startTryNextConnect() {
        allTryCnt++;
        switch (cameraType) {
            case 1:
                cameraType = 30;
                startConnectCamera();
                break;
            case 5:
                cameraType = 1;
                startConnectCameraUN();
                break;
            case 8:
                cameraType = 30;
                startConnectCamera();
                break;
            case 30:
            case 60:
                cameraType = 5;
                startConnectCameraAmba();
                break;
            case 7:
            case 10:
                cameraType = 1;
                startConnectCameraUN();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the TimerTask and then the Timer and nulls both; with nothing scheduled it does
     * nothing, so every start method can call it unconditionally.
     */
    private void stopConnectTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * Posts a bare code to mHandler; callable from any thread because the message is handled on
     * the main looper.
     */
    private void sendHandleMsg(int what) {
        mHandler.obtainMessage(what).sendToTarget();
    }

    /**
     * Shown from the connect button when Wi-Fi is off; it only informs and starts no connection.
     */
    private void connectDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.open_wifi).create();
        dialog.show();
    }

    /**
     * Hops to the UI thread, so callers on Timer or worker threads can toggle the loading view.
     */
    private void setLoading(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    findViewById(R.id.video_loading)
                            .setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.video_loading).setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /************************************ version infomation update *******************************************/

    private void showUpdateDialog(String version, String versionText) {
        // Called from checkVersion with the stored latest-version text as the title suffix and the
        // language-specific notes as the message. The negative button stores noShowUpdate, after
        // which checkVersion no longer shows this dialog; the positive button opens the stored
        // downloadPath with ACTION_VIEW.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.update_titile) + version)
                .setMessage(versionText)
                .setNegativeButton(getResources().getString(R.string.update_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface,
                            int i) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("noShowUpdate", true);
                        editor.commit();
                        dialogInterface.dismiss();
                    }
                }
        )
                .setPositiveButton(getResources().getString(R.string.update_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface,
                            int i) {
                        dialogInterface.dismiss();
                        Uri uri = Uri.parse(sharedPreferences.getString("downloadPath", ""));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
        )
                .create().show();
    }

    /**
     * Final failure dialog after all types were tried; confirming it opens CameraConnectStepOne.
     */
    private void showHintDialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.warning_title))
                .setMessage(getResources().getString(R.string.connect_camera_wifi_failed))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Main.this, CameraConnectStepOne.class);
                        startActivity(intent);
                    }
                }).create().show();
    }

    /**
     * Only the storage request from onCreate is handled; a denial just shows a toast and the
     * screen keeps working.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, MyResources.getString(this, R.string.pre_hint), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * initial resource
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the UI and the two device helpers; a connection only starts from the connect
        // button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_auto_new);
        mContext = this;


        //获取读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Runtime permission checks exist only from API level M, hence the SDK_INT guard;
                // the answer arrives in onRequestPermissionsResult.
                int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtils.showToast(this, "Permission denied");
            }
        }

        // The RPToolUtil singleton is initialized and given callbackListener here; onDestroy later
        // disconnects and deinitializes it.
        RPToolUtil.getInstance().initTool(this);
        RPToolUtil.getInstance().setCallbackListener(callbackListener);
        // Main implements CameraMessageCallback and passes itself to the helper.
        mCommandHelper = new AmbaCommandHelper(this);
        btnConnect = (TextView) findViewById(R.id.connectCamera);
        connectLoading = (ProgressBar) findViewById(R.id.connectLoading);
        tvConnectInfo = (TextView) findViewById(R.id.tvConnecting);
        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press starts a fresh round of type switching.
                allTryCnt = 0;
                // getBSSID can be null when not associated, so an empty string is used instead.
                // isObreNixCamera turns the BSSID into the cameraType code that picks a path, with
                // 0 meaning no known camera network is joined.
                String bssid = wifiAdmin.getBSSID() == null ? ("")
                        : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
                cameraType = wifiAdmin.isObreNixCamera(bssid);
                Log.e("", "Main.cameraType = " + cameraType);
                if (!wifiAdmin.isWifiEnabled()) {
                    connectDialog();
                } else {
                    // On mobile data (Android 6 and later), the data dialog is shown instead of connecting.
                    if (isMobile(mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showMobileDataDialog();
                    } else {
                        tvConnectInfo.setVisibility(View.VISIBLE);
                        sendHandleMsg(CONNECTING_CAMERA);
                        // Each type has its own start routine; all of them report back through
                        // mHandler codes.
                        if (cameraType == 30 || cameraType == 60) {
                            startConnectCamera();
                        } else if (cameraType == 5 || cameraType == 7 || cameraType == 10) {
                            //Mofang
                            startConnectCameraAmba();
                        } else if (cameraType == 1) {
                            startConnectCameraUN();
                        } else if (cameraType == 8) {
                            startConnectCameraNtk();
                        } else if (cameraType == 0) {
                            // No camera network yet: scan and join one, then the SunPlus session.
                            cameraType = 30;
                            mHandler.post(mSearchWifiRunnable);
                        }
                    }
                }
            }
        });
        tvDownload = (TextView) findViewById(R.id.tvDownload);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, MyDownloadActivity.class);
                startActivity(intent);
            }
        });
        btnMenu = (ImageButton) findViewById(R.id.backBtn);
        btnMenu.setImageResource(R.drawable.icon_setup);
        // The settings icon placed on the back button opens and closes the sliding menu that holds
        // the entries wired below.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliding_menu.toggle();
            }
        });

        ivMenuRed = (ImageView) findViewById(R.id.iv_menu_red);
        sliding_menu = (SlidingMenu) findViewById(R.id.sliding_menu);
        rlFankui = (RelativeLayout) findViewById(R.id.rl_fankui);
        tvFankuiCount = (TextView) findViewById(R.id.tv_fankui_count);
        rlLocalAlbum = (RelativeLayout) findViewById(R.id.rl_local_album);
        rl_teacher = (RelativeLayout) findViewById(R.id.rl_teacher);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);

        rlFankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, FeedbackFragmentActivity.class));
            }
        });

        rlLocalAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, LocalAlbumActivity.class));
            }
        });

        rl_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, CameraConnectStepOne.class));
            }
        });

        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AboutActivity.class));
            }
        });


    }

    /**
     * 比较版本号,弹出之前检查是否已经提示过最新版本
     */
    private void checkVersion() {
        // Compares the newest known version, stored as an int in the thieyeupdateinfo prefs, with
        // this app's version; it shows the update dots and, at most about once a week, the update
        // dialog.
        sharedPreferences = getSharedPreferences("thieyeupdateinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // A curVersion extra wins; without it the installed versionName becomes a number by
        // dropping the dots, so 2.1.5 becomes 215.
        int app_version = getIntent().getIntExtra("curVersion", 0);
        if (!getIntent().hasExtra("curVersion")) { // opened by the wizard or the advert: the installed version
            try {
                app_version = Integer.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName.replace(".", ""));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        int version = sharedPreferences.getInt("sLatestVersion", 0);
        String versionText = sharedPreferences.getString("sLatestVersionStr", "");
        // This local isFirst shadows the static field of the same name and only reflects the
        // sLatestFirst pref.
        boolean isFirst = sharedPreferences.getBoolean("sLatestFirst", false);
        long sLatestTime = sharedPreferences.getLong("sLatestTime", 0);
        long currentTime = System.currentTimeMillis();
        // Seven days in milliseconds is 604,800,000, which still fits in int arithmetic before it
        // is widened for the subtraction.
        long weekAgo = currentTime - 7 * 24 * 60 * 60 * 1000;
        String language = getResources().getConfiguration().locale.getLanguage();
        String languageText = "";
        // Any language other than zh gets the languageEN text.
        if (!language.equals("zh")) {
            languageText = sharedPreferences.getString("languageEN", "");
        } else {
            languageText = sharedPreferences.getString("languageCN", "");
        }
        if (version > app_version) {
            findViewById(R.id.point).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_point).setVisibility(View.VISIBLE);
            // The dialog appears when sLatestFirst is set or the last showing was over a week ago.
            // The time is recorded and the flag cleared before the noShowUpdate check, so opting
            // out still resets the weekly clock.
            if (isFirst || weekAgo > sLatestTime) {
                editor.putLong("sLatestTime", System.currentTimeMillis());
                editor.putBoolean("sLatestFirst", false);
                editor.commit();
                boolean noShowUpdate = sharedPreferences.getBoolean("noShowUpdate", false);
                if (!noShowUpdate) {
                    showUpdateDialog(versionText, languageText);
                }
            }
        } else {
            findViewById(R.id.point).setVisibility(View.GONE);
            findViewById(R.id.iv_point).setVisibility(View.GONE);
        }
    }


    /**
     * True only when an active network exists and is of mobile type; with no active network it
     * returns false.
     */
    public static boolean isMobile(Context mContext) {
        boolean isMobile = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前激活的网络连接信息
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = true;
            }
        }
        return isMobile;
    }


    /**
     * Non-cancelable, so the user must answer it before going on; onClick shows it in place of
     * connecting.
     */
    private void showMobileDataDialog() {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "MyDialogFragment");
    }

    /**
     * application init
     */
    private void initApp() {
        // Stores the application context and this activity in GlobalApp and sets up device
        // logging, then marks the work done for this resume.
        GlobalApp.getInstance().setAppContext(getApplicationContext());
        GlobalApp.getInstance().setCurrentApp(this);
        WriteLogToDevice.initConfiguration();
        isAppInited = true;
    }

    /**
     * 周期获取camrawifi连接
     */

    private void searchCameraWifi() {
        // If the phone is already on a network whose BSSID isObreNixCamera accepts, and
        // WifiCheck.isOnline reports true, it is treated as connected and no scan is made.
        // Otherwise the list is rebuilt from scan results, keeping only entries for which
        // isObreNixCamera returns above 0.
        if (wifiConnected) {
            // Once connected, no scan is made, so mSearchWifiRunnable moves straight to
            // startConnectWifi on its next check.
            return;
        }
        cameraWifiList.clear();
        // Wi-Fi is switched on if needed before scanning.
        if (!wifiAdmin.isWifiEnabled()) {
            wifiAdmin.openWifi();
        }
        String bssid = wifiAdmin.getBSSID() == null ? ("")
                : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
        // An empty BSSID is rejected before asking isObreNixCamera, and the network must also pass
        // WifiCheck.isOnline.
        if (!"".equals(bssid) && wifiAdmin.isObreNixCamera(bssid) > 0 && WifiCheck.isOnline(this)) {
            wifiConnected = true;
        } else {
            wifiAdmin.startScan();
            List<ScanResult> wifiList = wifiAdmin.getWifiList();
            if (wifiList != null) {
                for (ScanResult scanResult : wifiList) {
                    Log.d("ConnectWifi", "=====SSID: " + scanResult.SSID);
                    // Scan BSSIDs are upper-cased the same way as the current BSSID before
                    // classification.
                    bssid = scanResult.BSSID.toUpperCase(Locale.getDefault());
                    if (wifiAdmin.isObreNixCamera(bssid) > 0) {
                        cameraWifiList.add(scanResult);
                    }
                }
            }
        }
    }

    /**
     * connect camera wifi
     */

    private void startConnectWifi() {

        // With no connection, only the first camera network is tried: a saved password is used if
        // the saved SSID matches, otherwise the user is asked. When already connected, an SDK
        // session is checked or prepared synchronously.
        if (!wifiConnected) {
            if (cameraWifiList == null) {
                sendHandleMsg(CONNECT_FAILED);
                return;
            }
            // The break at the end of the loop body means only the first entry is handled; an
            // empty list sends nothing at all.
            for (final ScanResult cameraResult : cameraWifiList) {
                ssidTemp = cameraResult.SSID;
                SharedPreferences camerainfo = getSharedPreferences("camerainfo", MODE_PRIVATE);
                String ssid = camerainfo.getString("ssid", "");
                String pwd = "";
                // The camerainfo prefs keep one ssid and pwd pair, written by
                // startConnectCamera(ssid, pwd) after a success; any other SSID gets no saved
                // password.
                if (!"".equals(ssid) && ssid.equals(cameraResult.SSID)) {
                    pwd = camerainfo.getString("pwd", "");
                }
                // An empty password, saved or not, leads to the prompt, so a camera network
                // without a password still asks for one.
                if ("".equals(pwd)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.input_wifi_password);
                    RelativeLayout loginForm = (RelativeLayout) LayoutInflater.from(this)
                            .inflate(R.layout.input_password, null);
                    final EditText password = (EditText) loginForm.findViewById(R.id.password);
                    builder.setView(loginForm);
                    // OK hides the keyboard, joins the network with the typed password and starts
                    // polling with that SSID and password so they are saved on success. ssidTemp
                    // holds the SSID of this entry, since the loop stops after one.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
                            String pwd = password.getText().toString();
                            wifiAdmin.addNetworkAndConnect(wifiAdmin.createWifiInfo(cameraResult.SSID, pwd, 3));
                            startConnectCamera(ssidTemp, pwd);
                        }
                    });
                    // Cancel does nothing, so the attempt stops until the button is pressed again.
                    builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing to do here!
                        }
                    });
                    AlertDialog dialog1 = builder.create();
                    dialog1.show();
                } else {
                    wifiAdmin.addNetworkAndConnect(wifiAdmin.createWifiInfo(cameraResult.SSID, pwd, 3));
                    startConnectCamera(cameraResult.SSID, pwd);
                }
                break;
            }
        } else {
            // connectCamera sets cameraConnected only on success, so false after the call means
            // the session could not be prepared or the Wi-Fi check failed.
            if (isCameraConnected()) {
                sendHandleMsg(CONNECT_SUCCESS);
            } else {
                connectCamera();
                if (!cameraConnected) {
                    sendHandleMsg(CONNECT_FAILED);
                }
            }
        }
    }

    /**
     * Runs on its own thread because the HTTP calls block. Command 3001 is sent once, and once
     * more after 500 ms if the first call throws; a null or fail status posts CONNECT_FAILED,
     * otherwise the string returned by command 3012 is reported as the firmware field before
     * VideoActivity opens.
     */
    private void startConnectCameraNtk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    String msg = null;
                    try {
                        // Util.getDeviceIP supplies the camera host, and the status from the
                        // parsed result is the text compared with fail below.
                        msg = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3001&par=1", 3001)).getStatus();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Thread.sleep(500);
                        ParseResult result = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3001&par=1", 3001));
                        if (result != null) {
                            msg = result.getStatus();
                        }
                    }
                    if (msg == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendHandleMsg(CONNECT_FAILED);
                            }
                        });
                        Log.e(TAG, "mode_change fail");
                    } else {
                        if (msg.equals("fail")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendHandleMsg(CONNECT_FAILED);
                                }
                            });
                            Log.e(TAG, "mode_change fail");
                        } else {
                            final String cameraInfo = SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand("http://" + Util.getDeviceIP() + "/?custom=1&cmd=3012", 3012)).getString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // upMsgC is created on the UI thread before the collect calls,
                                    // as CONNECT_SUCCESS does for the other types.
                                    upMsgC = new UploadMsgCollect();
                                    collectPhoneMsg();
                                    collectCameraMsg("NTK", cameraInfo, "1");
                                    Intent intent = new Intent();
                                    intent.setClass(Main.this, VideoActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Polls the SDK session until the camera is connected or the retries run out.
     */
    private void startConnectCamera() {
        // Polls every 3000 ms, starting at once. Example: tick 1 at 0 s and tick 2 at 3 s prepare
        // a session if none is OK; tick 3 at 6 s stops the timer and posts CONNECT_FAILED. A
        // positive check on any tick posts CONNECT_SUCCESS, whose handler stops the timer.
        reconnectTime = 0;
        stopConnectTimer();
        connectTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                reconnectTime++;
                if (isCameraConnected()) {
                    // wifiConnected is set from the Timer thread because startConnectWifi branches
                    // on it later.
                    wifiConnected = true;
                    mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
                } else {
                    if (reconnectTime > 2) {
                        stopConnectTimer();
                        mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                    } else {
                        if (!SDKSession.isSessionOK()) {
                            SDKSession.prepareSession();
                        }
                    }
                }
            }
        };
        connectTimer.schedule(task, 0, 3000);
    }

    /**
     * Same polling as the no-argument form, but every 1500 ms and with four ticks, so the fourth
     * tick, 4.5 s after the first, fails. On success the ssid and pwd are saved in camerainfo so
     * startConnectWifi can skip the password prompt next time.
     */
    private void startConnectCamera(final String ssid, final String pwd) {
        reconnectTime = 0;
        stopConnectTimer();
        connectTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                reconnectTime++;
                if (isCameraConnected()) {
                    wifiConnected = true;
                    SharedPreferences camerainfo = getSharedPreferences("camerainfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = camerainfo.edit();
                    editor.putString("ssid", ssid);
                    editor.putString("pwd", pwd);
                    editor.commit();
                    mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
                } else {
                    if (reconnectTime > 3) {
                        stopConnectTimer();
                        mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                    } else {
                        if (!SDKSession.isSessionOK()) {
                            SDKSession.prepareSession();
                        }
                    }
                }
            }
        };
        connectTimer.schedule(task, 0, 1500);
    }

    /**
     * The session state and the SDK's Wi-Fi check must both pass; isSessionOK alone is not enough.
     */
    private boolean isCameraConnected() {
        return SDKSession.isSessionOK() && SDKSession.checkWifiConnection();
    }

    /**
     * Mofang
     */
    private void startConnectCameraAmba() {
        // The session is started once and the timer only enforces a deadline: it ticks every 2000
        // ms and the fourth tick, 6 s after start, posts CONNECT_FAILED. Success comes separately
        // when onReceiveMessage sees command 257 and posts CONNECT_SUCCESS, whose handler stops
        // this timer.
        startSession();
        reconnectTime = 0;
        stopConnectTimer();
        connectTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                reconnectTime++;
                if (reconnectTime > 3) {
                    stopConnectTimer();
                    mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                }
            }
        };
        connectTimer.schedule(task, 0, 2000);
    }

    private void startSession() {
        mCommandHelper.startSession();
        Log.e("session", "------------Session started------------");
    }

    /**
     * A fresh setInfo must exist before the settings reply arrives, because onReceiveMessage
     * writes into it for command 3.
     */
    private void connectionSuccess() {
        Log.e("", "------------Camera Connect Success------------");
        Log.e("", "CONNECT_SUCCESS connectionSuccess");
        setInfo = new PreviewSetInfo();
        mCommandHelper.sendGetAllCurrentSetting();

    }

    @Override
    public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject errorMsg) {
        Log.e("", "CONNECT_SUCCESS onReceiveErrorMessage");
    }

    @Override
    public void onReceiveMessage(CameraMessage cameraMessage, JSONObject msg) {
        Log.e("", "CONNECT_SUCCESS onReceiveMessage");
        if (mHandler == null) {
            return;
        }
        if (msg != null && cameraMessage.getCommand() != 1) {
            int i = 0;
            if (cameraMessage.getCommand() == 3) {
                try {
                    JSONArray params = msg.optJSONArray("param");

                    // The firmware variant is inferred from key names in the whole array text:
                    // system_mode clears isNotV5 and sys_mode sets it, while with neither the
                    // value left by onResume or an earlier reply stays. The variant decides which
                    // key names are read below and which preview APP_OK opens.
                    if (params.toString().contains("system_mode")) {
                        GlobalApp.isNotV5 = false;
                    } else if (params.toString().contains("sys_mode")) {
                        GlobalApp.isNotV5 = true;
                    }

                    if (params != null) {
                        for (i = 0; i < params.length(); i++) {
                            // Each element is read as an object with one key; only its first key
                            // and that key's string value are used. Example: an element with key
                            // rec_mode and value x sets rec_mode to x in either variant, while the
                            // loop setting comes from Loop_Record in one variant and loop_back in
                            // the other.
                            JSONObject param = params.optJSONObject(i);
                            String key = param.keys().next().toString();
                            String value = param.optString(param.keys().next().toString());
                            if (GlobalApp.isNotV5) {
                                if (key.equals("sys_mode")) {
                                    setInfo.setSystem_mode(value);
                                }
                                if (key.equals("video_resolution")) {
                                    setInfo.setVideo_resolution(value);
                                }
                                if (key.equals("photo_size")) {
                                    setInfo.setPhoto_size(value);
                                }
                                if (key.equals("rec_mode")) {
                                    setInfo.setRec_mode(value);
                                }
                                if (key.equals("capture_mode")) {
                                    setInfo.setCapture_mode(value);
                                }
                                if (key.equals("video_timelapse")) {
                                    setInfo.setTimelapse_video(value);
                                }
                                if (key.equals("Loop_Record")) {
                                    setInfo.setLoop_video(value);
                                }
                                if(key.equals("photo_autoShoot")){
                                    setInfo.setPrecise_cont_time(value);
                                }
                                if(key.equals("photo_selfTimer")){
                                    setInfo.setPrecise_selftime(value);
                                }
                                if(key.equals("photo_burstRate")){
                                    setInfo.setBurst_capture_number(value);
                                }
                                if(key.equals("app_status")){
                                    setInfo.setApp_status(value);
                                }
                                if(key.equals("sw_version")){
                                    setInfo.setSw_version(value);
                                }
                            } else {
                                if (key.equals("system_mode")) {
                                    setInfo.setSystem_mode(value);
                                }
                                if (key.equals("video_resolution")) {
                                    setInfo.setVideo_resolution(value);
                                }
                                if (key.equals("photo_size")) {
                                    setInfo.setPhoto_size(value);
                                }
                                if (key.equals("rec_mode")) {
                                    setInfo.setRec_mode(value);
                                }
                                if (key.equals("photo_mode")) {
                                    setInfo.setCapture_mode(value);
                                }
                                if (key.equals("timelapse_video")) {
                                    setInfo.setTimelapse_video(value);
                                }
                                if (key.equals("loop_back")) {
                                    setInfo.setLoop_video(value);
                                }
                                if (key.equals("slow_motion")) {
                                    setInfo.setSlow_video(value);
                                }
                                if(key.equals("timelapse_photo")){
                                    setInfo.setPrecise_cont_time(value);
                                }
                                if(key.equals("photo_selftimer")){
                                    setInfo.setPrecise_selftime(value);
                                }
                                if(key.equals("photo_burst")){
                                    setInfo.setBurst_capture_number(value);
                                }
                                if(key.equals("app_status")){
                                    setInfo.setApp_status(value);
                                }
                                if(key.equals("sw_version")){
                                    setInfo.setSw_version(value);
                                }
                            }
                        }
                        // Posted only when params is not null, after every element has been copied
                        // into setInfo.
                        mHandler.obtainMessage(APP_ALL_SET).sendToTarget();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("", "Exception0 " + e.getMessage());
                }
            } else if (cameraMessage.getCommand() == 2) {
                mHandler.obtainMessage(APP_OK).sendToTarget();
            } else if (cameraMessage.getCommand() == 257) {
                mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();

            }
        }
    }

    /**
     * check if session has been established successfully with camera
     */

    private void connectCamera() {
        // Runs synchronously on the caller's thread: it reuses an OK session or prepares one, and
        // only when the Wi-Fi check also passes marks cameraConnected and posts CONNECT_SUCCESS.
        // It never posts failure itself; startConnectWifi does that.
        sendHandleMsg(CONNECTING_CAMERA);
        boolean isConnect = SDKSession.isSessionOK();
        if (!isConnect) {
            isConnect = SDKSession.prepareSession();
        }
        if (isConnect && SDKSession.checkWifiConnection()) {
            cameraConnected = true;
            sendHandleMsg(CONNECT_SUCCESS);
        }
    }

    /**
     * isNotV5 is forced to true on this path. The firmware version is read only when
     * hasFunction(20511) is true; otherwise an empty version is reported.
     */
    private void redirectToMain() {
        GlobalApp.isNotV5 = true;
        String version = "";
        if (CameraProperties.getInstance().hasFunction(20511)) {
            CameraFixedInfo cameraFixedInfo = new CameraFixedInfo();
            version = cameraFixedInfo.getCameraVersion();
        }
        collectCameraMsg("SunPlus", version, "1");
        // This path opens the CameraMain class of this package, while the device-search path opens
        // the CameraMain in the plus package.
        Intent toCameraMainIntent = new Intent(this, CameraMain.class);
        startActivity(toCameraMainIntent);
    }

    /**
     * Dismisses any progress dialog first, then shows a non-cancelable timeout dialog whose only
     * button exits the whole app through ExitApp.
     */
    private void redirectToExit() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_timeout));
        builder.setPositiveButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ExitApp.getInstance().exit();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        Log.d("AppStart", "dialog.show()");
    }

    /**
     * Sends the device's uid and password to RPToolUtil; the answer comes back as type 12289 or
     * 12290 through callbackListener.
     */
    private void sendConnectDevice(RPDevice device) {
        LogManager.d(TAG, "sendConnectDevice() device = " + device);
        RPToolUtil.getInstance().sendConnectDevice(device.getUid(), device.getPassword());
    }

    /**
     * Reached through SEND_IOCTRL_MSG, so commands go out from the UI thread in the order they
     * were posted.
     */
    private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
        LogManager.d(TAG, "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
        RPToolUtil.getInstance().sendIOCtrlMsg(ioctlMsg);
    }

    /**
     * Any non-null unDevice counts as connected, whatever sid the connect response gave it; with
     * none, the timer stops and the attempt fails.
     */
    private void refreshDevice() {
        LogManager.d(TAG, "refreshDevice devices = " + unDevice);
        if (unDevice != null) {
            mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
        } else {
            stopConnectTimer();
            mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
        }
    }

    /**
     * Only the first record of the reply is read, at offset 0; further devices in the same reply
     * are ignored.
     */
    private void respSearchDevice(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respSearchDevice()");
        int len = returnMsg.getLen();
        // The device count is the payload length divided by one record's size, in integer
        // division. Example: a length of two and a half records gives 2, the first device is used
        // and hasSearchedDev stays false; exactly one record sets it to true.
        int num = len / RPIOCtrlDefs.LanSearchInfo.getTotalSize();
        LogManager.d(TAG, "the num of devices is " + num);
        String uid;
        String ip;
        if (num == 0) {
            LogManager.d(TAG, "respSearchDevice() returnMsg to num == 0!");
            //searchDevice maybe failed, should try again
            hasSearchedDev = false;
            mHandler.sendEmptyMessageDelayed(SEND_SEARCH_DEVICE, 1000);
            return;
        } else if (num == 1) {
            hasSearchedDev = true;
            if (mHandler.hasMessages(SEND_SEARCH_DEVICE)) {
                mHandler.removeMessages(SEND_SEARCH_DEVICE);
            }
        }
        RPIOCtrlDefs.LanSearchInfo info = new RPIOCtrlDefs.LanSearchInfo(returnMsg.getData(), 0);
        LogManager.d(TAG, "respSearchDevice() info = " + info);
        try {
            // UID and IP bytes are decoded as UTF-8 and trimmed; a reply with an empty UID is
            // dropped without connecting.
            uid = new String(info.UID, 0, info.UID.length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            uid = "";
            LogManager.d(TAG, "respSearchDevice() uid 2 String error!");
        }
        if (uid == null || "".equals(uid)) {
            LogManager.d(TAG, "respSearchDevice() uid null error!");
            return;
        }

        try {
            ip = new String(info.IP, 0, info.IP.length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            ip = "";
            LogManager.d(TAG, "respSearchDevice() ip 2 String error!");
        }
        // The device is stored statically, registered with RPToolUtil and connected at once; its
        // sid is -1 until a connect response sets it.
        unDevice = new RPDevice(uid, "12345", -1, ip, -1);
        RPToolUtil.getInstance().setDevice(unDevice);
        sendConnectDevice(unDevice);
    }

    /**
     * A null reply still stores sid -1, and either way refreshDevice runs next through
     * OPT_REFRESH_DEVICE.
     */
    private void respConnectDevSuccess(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respConnectDevSuccess() rtnMsg = " + returnMsg);
        if (returnMsg == null) {
            unDevice.setSid(-1);
        } else {
            unDevice.setSid(returnMsg.getSid());
        }
        mHandler.sendEmptyMessage(OPT_REFRESH_DEVICE);
    }

    /**
     * The sid is stored the same way and a new search is queued a second later; hasSearchedDev is
     * not cleared here, so that search is skipped unless an empty reply or a new
     * startConnectCameraUN call has cleared it.
     */
    private void respConnectDevFail(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respConnectDevFail() rtnMsg = " + returnMsg);
        if (returnMsg == null) {
            unDevice.setSid(-1);
        } else {
            unDevice.setSid(returnMsg.getSid());
        }
        mHandler.sendEmptyMessageDelayed(SEND_SEARCH_DEVICE, 1000);
    }

    /** Base of the UN camera's file URLs: setting obrenix.un (default 192.168.100.1), port 80. */
    private static String unUrl() {
        return "http://" + System.getProperty("obrenix.un", "192.168.100.1") + ":80";
    }

    /**
     * Sets the thumbnail URL of the first entry in GlobalApp.filesList, then raises isRefresh. The
     * name is cut right after .bmp, so trailing bytes are dropped: /t/a.bmp followed by padding
     * gives /t/a.bmp, which is appended to unUrl().
     */
    private void respGetNewFileThumb(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respGetNewFileThumb() rtnMsg = " + returnMsg);
        try {
            RPIOCtrlDefs.AW_cdr_handle_file files = new RPIOCtrlDefs.AW_cdr_handle_file(returnMsg.getData());
            String file = new String(files.fileName, "UTF-8");
            // When .bmp is absent, indexOf returns -1 and the substring becomes the first three
            // characters.
            String thumbPath = file.substring(0, file.indexOf(".bmp") + 4);
            LogManager.d(TAG, "respGetNewFileThumb() config = " + thumbPath);
            if (GlobalApp.filesList.size() > 0) {
                GlobalApp.filesList.get(0).setFileThumbUrl(unUrl() + thumbPath);
            }
            GlobalApp.isRefresh = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decoding as respGetNewFileThumb, but the URL goes to the MovieListActivity entry at
     * thumbIndex, and only when that index lies within listAll.
     */
    private void respGetFileThumb(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respGetFileThumb() rtnMsg = " + returnMsg);
        try {
            RPIOCtrlDefs.AW_cdr_handle_file files = new RPIOCtrlDefs.AW_cdr_handle_file(returnMsg.getData());
            String file = new String(files.fileName, "UTF-8");
            String thumbPath = file.substring(0, file.indexOf(".bmp") + 4);
            LogManager.d(TAG, "respGetFileThumb() config = " + thumbPath);
            if (MovieListActivity.thumbIndex < MovieListActivity.listAll.size()) {
                MovieListActivity.listAll.get(MovieListActivity.thumbIndex).setFileThumbUrl(unUrl() + thumbPath);
            }
            GlobalApp.isRefresh = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is always stored in GlobalApp.files. While isConnectMsg is true the listing only
     * completes the connection and opens the plus CameraMain; otherwise it is one chunk of a file
     * list to assemble.
     */
    private void respGetAllFile(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respGetAllFile() rtnMsg = " + returnMsg);
        GlobalApp.files = new RPIOCtrlDefs.AW_cdr_get_file_list(returnMsg.getData());
        LogManager.d(TAG, "respGetAllFile() config = " + GlobalApp.files.toString());
        if (GlobalApp.isConnectMsg) {
            try {
                // Waits 200 ms on the delivering thread before reporting and opening the next
                // screen.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            GlobalApp.isNotV5 = true;
            String version = "";
            // firmware_version comes from an earlier respGetConfig reply; without one an empty
            // version is reported.
            if (GlobalApp.configs != null && GlobalApp.configs.firmware_version != null) {
                version = GlobalApp.configs.firmware_version.toString();
            }
            collectCameraMsg("UN", version, "1");
            Intent toCameraMainIntent = new Intent(this, com.obrenix.app.plus.activity.CameraMain.class);
            startActivity(toCameraMainIntent);
        } else {
            String fileArr[] = null;
            // A chunk with currentIndex 0 starts a new listing and clears both the text and the
            // previous entries.
            if (GlobalApp.files.currentIndex == 0) {
                allFile = "";
                GlobalApp.filesList.clear();
            }
            if (GlobalApp.files == null) {
                return;
            }
            Log.e("", "GlobalApp.files.filelist.length = " + GlobalApp.files.filelist.length);
            try {
                String file = new String(GlobalApp.files.filelist, "UTF-8");
                allFile += file;
                // Parsing waits for the last chunk, whose currentIndex equals totalCnt - 1.
                // Example: with totalCnt 3, chunks 0 and 1 only append text and chunk 2 triggers
                // parsing.
                if (GlobalApp.files.totalCnt == GlobalApp.files.currentIndex + 1) {
                    if (!allFile.trim().equals("") && allFile.length() > 0) {
                        // Entries are separated by ; and each is path:size. Example:
                        // /d/v1.mp4:2048 gives path /d/v1.mp4, name v1.mp4, size 2048 and a URL of
                        // unUrl() plus the path; entries lacking either : or / are skipped.
                        fileArr = allFile.split(";");
                        for (int i = 0; i < fileArr.length; i++) {
                            Log.e("", "GlobalApp.fileArr[i] = " + fileArr[i]);
                            if (fileArr[i].contains(":") && fileArr[i].contains("/")) {
                                String name = fileArr[i].substring(0, fileArr[i].indexOf(":"));
                                String size = fileArr[i].substring(fileArr[i].indexOf(":") + 1);
                                String url = unUrl() + name;
                                String fileName = name.substring(name.lastIndexOf("/") + 1);
                                FileEntity entity = new FileEntity();
                                entity.setName(fileName);
                                entity.setPath(name);
                                entity.setUrl(url);
                                // A size that is not a number throws NumberFormatException, which
                                // leaves the loop through the catch below and skips isRefresh.
                                entity.setBytes(Long.parseLong(size));
                                GlobalApp.filesList.add(entity);
                            }
                        }
                        FileEntity temp;
                        //进行排序
                        for (int i = 0; i < GlobalApp.filesList.size(); i++) {
                            for (int j = i + 1; j < GlobalApp.filesList.size(); j++) {
                                if (GlobalApp.filesList.get(i).getName().length() >= 20 && GlobalApp.filesList.get(j).getName().length() >= 20) {
                                    long filei = Long.valueOf(GlobalApp.filesList.get(i).getName().substring(0, 15).replace("_", ""));
                                    long filej = Long.valueOf(GlobalApp.filesList.get(j).getName().substring(0, 15).replace("_", ""));
                                    if (filei < filej) {
                                        temp = GlobalApp.filesList.get(i);

                                        // The remove and add pairs swap positions i and j. Example
                                        // with [A, B, C], i 0, j 2: remove(0) gives [B, C], add(0,
                                        // get(1)) gives [C, B, C], remove(2) gives [C, B], add(2,
                                        // A) gives [C, B, A].
                                        GlobalApp.filesList.remove(i);
                                        GlobalApp.filesList.add(i, GlobalApp.filesList.get(j - 1));

                                        GlobalApp.filesList.remove(j);
                                        GlobalApp.filesList.add(j, temp);
                                    }
                                } else {
                                    Log.e("", "GlobalApp.filesList.get(i).getFileName() = " + GlobalApp.filesList.get(i).getName() + ",GlobalApp.filesList.get(j).getFileName() = " + GlobalApp.filesList.get(j).getName());
                                }
                            }
                        }
                    }
                    GlobalApp.isRefresh = true;
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("", "GlobalApp.filesList.size() = " + GlobalApp.filesList.size());
        }
    }

    /**
     * Always replaces GlobalApp.configs with the decoded reply. While isConnectMsg is true it
     * waits 200 ms, reports the firmware version and opens the plus CameraMain; otherwise it only
     * raises isRefresh.
     */
    private void respGetConfig(IOCtrlReturnMsg returnMsg) {
        LogManager.d(TAG, "respGetConfig() rtnMsg = " + returnMsg);
        GlobalApp.configs = new RPIOCtrlDefs.AW_cdr_net_config(returnMsg.getData());
        LogManager.d(TAG, "respGetConfig() config = " + GlobalApp.configs.toString());
        Log.e(TAG, "===respGetConfig=== " + GlobalApp.isConnectMsg);
        if (GlobalApp.isConnectMsg) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String version = "";
            if (GlobalApp.configs != null && GlobalApp.configs.firmware_version != null) {
                version = GlobalApp.configs.firmware_version.toString();
            }
            collectCameraMsg("UN", version, "1");
            Intent toCameraMainIntent = new Intent(this, com.obrenix.app.plus.activity.CameraMain.class);
            startActivity(toCameraMainIntent);
        } else {
            GlobalApp.isRefresh = true;
        }
    }

    /**
     * Ticks every 5000 ms: the first tick, at once, queues one device search, and the second, 5 s
     * later, posts CONNECT_FAILED and stops. A search and connect that succeed reach
     * CONNECT_SUCCESS before then, and that handler stops the timer. hasSearchedDev is cleared
     * first so the queued search is not skipped.
     */
    private void startConnectCameraUN() {
        reconnectTime = 0;
        hasSearchedDev = false;
        stopConnectTimer();
        connectTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                reconnectTime++;
                tvConnectInfo.setVisibility(View.VISIBLE);
                mHandler.obtainMessage(CONNECTING_CAMERA).sendToTarget();
                if (reconnectTime < 2) {
                    mHandler.sendEmptyMessageDelayed(SEND_SEARCH_DEVICE, 0);
                } else {
                    mHandler.sendEmptyMessage(CONNECT_FAILED);
                    stopConnectTimer();
                }
            }
        };
        connectTimer.schedule(task, 0, 5000);
    }

    /**
     * Queues two commands for the connected device using its sid: 41022 with content built from
     * 0x01 and a length of 4, then 41012 with no content. Both go through SEND_IOCTRL_MSG, so they
     * are sent in this order from the UI thread; opening CameraMain is left to respGetConfig or
     * respGetAllFile.
     */
    private void connectSuccess() {
        Log.e("", "------------Camera Connect Success------------" + unDevice);
        IOCtrlMessage message = new IOCtrlMessage(unDevice.getSid(), 41022, RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(0x01
        ), 4);
        Message msgs = mHandler.obtainMessage();
        msgs.what = SEND_IOCTRL_MSG;
        msgs.obj = message;
        mHandler.sendMessage(msgs);

        IOCtrlMessage msg2 = new IOCtrlMessage(unDevice.getSid(), 41012, null, 0);
        Message msgs2 = mHandler.obtainMessage();
        msgs2.what = SEND_IOCTRL_MSG;
        msgs2.obj = msg2;
        mHandler.sendMessage(msgs2);
    }

    /**
     * Points the ICatchWificamLog logger at a folder on external storage, creating the folder if
     * missing, and turns on system, file, RTP and PTP logging at INFO level.
     */
    @SuppressLint("SdCardPath")
    public void enableSDKLog() {
        Log.d("AppStartAppStart", ".....................................");
        String path = Environment.getExternalStorageDirectory().toString()
                + "/IcatchWifiCamera_SDK_Log";
        Environment.getExternalStorageDirectory();
        ICatchWificamLog.getInstance().setFileLogPath(path);
        Log.d("AppStart", "path: " + path);
        if (path != null) {
            File logDir = new File(path);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        }
        ICatchWificamLog.getInstance().setSystemLogOutput(true);
        ICatchWificamLog.getInstance().setFileLogOutput(true);
        ICatchWificamLog.getInstance().setRtpLog(true);
        ICatchWificamLog.getInstance().setPtpLog(true);
        ICatchWificamLog.getInstance().setRtpLogLevel(ICatchLogLevel.ICH_LOG_LEVEL_INFO);
        ICatchWificamLog.getInstance().setPtpLogLevel(ICatchLogLevel.ICH_LOG_LEVEL_INFO);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // Each return to this screen resets the attempt state. isConnectMsg turns true here and
        // false in onPause, so config and file-list replies only open CameraMain while this screen
        // is in front; isNotV5 goes back to false until a settings reply or a connect path sets
        // it.
        super.onResume();
        GlobalApp.isConnectMsg = true;
        GlobalApp.isNotV5 = false;
        tvConnectInfo.setText("");
        allowClickButton = true;
        wifiConnected = false;
        cameraConnected = false;
        isAppInited = false;
        reconnectTime = 0;
        connectTimes = 0;
        checkTimes = 0;
        shouldWifiConfig = false;


        // The unread feedback count arrives through a callback, so its UI updates are posted with
        // runOnUiThread; a count of 0 or an error hides the badge.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(final int count) {
                Log.e(TAG, "未读消息:" + count);
                if (count > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivMenuRed.setVisibility(View.VISIBLE);
                            tvFankuiCount.setText(count + "");
                            tvFankuiCount.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivMenuRed.setVisibility(View.GONE);
                            tvFankuiCount.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, final String msg) {
                Log.e(TAG, "错误信息:" + msg + "数量:" + code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivMenuRed.setVisibility(View.GONE);
                        tvFankuiCount.setVisibility(View.GONE);
                    }
                });
            }
        });

        // checkVersion runs on every resume, but its stored timestamp limits how often the dialog
        // appears.
        checkVersion();
    }

    @Override
    protected void onPause() {
        // isConnectMsg is cleared first so replies arriving after this point raise refresh flags
        // instead of opening screens; any polling timer stops, and if the whole app has gone to
        // the background it exits through ExitApp.
        GlobalApp.isConnectMsg = false;
        //程序在背后时候
        if (SystemCheckTools.isApplicationSentToBackground(Main.this)) {
            ExitApp.getInstance().exit();
        }
        stopConnectTimer();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Disconnects the device and shuts down the RPToolUtil singleton set up in onCreate.
        super.onDestroy();
        RPToolUtil.getInstance().sendDisConnectDevice();
        RPToolUtil.getInstance().deinitTool();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("AppStart", "back");
                backExit();
                break;
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void backExit() {
        // Two presses within 2000 ms exit. Example: a press at 0 ms shows the toast and records
        // the time; a second at 1500 ms finishes and exits, while one at 2500 ms only shows the
        // toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.exit_alert,
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            ExitApp.getInstance().exit();
        }
    }

    private void collectPhoneMsg() {
        // Fills phone and app details into upMsgC, so upMsgC must already exist. The version
        // fields stay unset if the package lookup fails, and the MAC is always sent as an empty
        // string.
        Integer versionCode = 0;
        UploadPhoneCollect upc = new UploadPhoneCollect();
        PhoneUtil phoneUtil = PhoneUtil.getInstance(this);
        upc.setBrand(PhoneUtil.getBrand());
        upc.setModel(PhoneUtil.getModel());
        upc.setVersion(PhoneUtil.getVersion());
        upc.setResolution(phoneUtil.getScreenWidth() + " x " + phoneUtil.getScreenHeight());
        upc.setOs(android.os.Build.VERSION.RELEASE);
        upc.setPhoneMAC("");
        upc.setBundleID(getApplicationContext().getPackageName());
        PackageManager pkManager = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = pkManager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            upc.setAppVersion(packageInfo.versionName);
            versionCode = packageInfo.versionCode;
            upc.setBundleVersion(versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        upc.setBundleDisplayName((String) getApplicationContext().getPackageManager().getApplicationLabel(getApplicationContext().getApplicationInfo()));
        upc.setNetworkStatus(PhoneUtil.checkNetworkConnection(this));
        upMsgC.setUpPhotoC(upc);
    }

    private void collectCameraMsg(String model, String firewareVersion, String connectState) {
        // Records the upper-cased BSSID, the SSID without quotes and the given model, firmware and
        // state into upMsgC; a null BSSID is recorded as an empty string.
        String bssid = wifiAdmin.getBSSID() == null ? ("") : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
        UploadCameraCollect upCameraC = new UploadCameraCollect();
        upCameraC.setCameraMAC(bssid);
        upCameraC.setFirewareVersion(firewareVersion);
        upCameraC.setModel(model);
        String ssid = wifiAdmin.getSSID();
        upCameraC.setWifiName(ssid.contains("\"") ? ssid.replace("\"", "") : ssid);
        upCameraC.setConnectState(connectState);
        upMsgC.setUpCameraC(upCameraC);
    }

    @Override
    public void onReceiveNotification(JSONObject arg0) {

    }
}
