/*
 * Drives the live preview screen for a Wi‑Fi camera: a libVLC player streams AppConstant.playUrl()
 * into a SurfaceView, while mCommandHelper sends camera commands for modes, settings, capture and
 * recording. Replies arrive in onReceiveMessage, which stores values in fields or Main.setInfo and
 * posts numeric codes to handler, where the view updates are made. Threads started in onResume and
 * getRecordTime poll free space, battery, recording time and the static event flags in
 * AppConstant, and they feed the same handler. modeType, isVideoMode, setType and the static
 * recording flags are shared by all these paths and decide which branch each reply takes. In video
 * modes 7 and 8 a finished clip is downloaded over HTTP, transcoded with FFmpeg into outPath and
 * handed to an editing screen.
 */
package com.obrenix.hd.app.t5;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.UploadActivity;
import com.dawnwin.UploadOperationCollect;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.edit.activity.MediaPreviewActivity;
import com.obrenix.hd.app.edit.activity.VideoNewCutActivity;
import com.obrenix.hd.app.t5.movielist.MovieListActivity;
import com.obrenix.hd.app.t5.setting.SettingActivity;
import com.obrenix.hd.app.v5.DialogActivity;
import com.obrenix.hd.app.v5.connect.lib.AmbaCommandHelper;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.connect.lib.CameraMessageCallback;
import com.obrenix.hd.app.v5.entity.PreviewSetInfo;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.CommWife;
import com.obrenix.hd.app.v5.util.MyGetDate;
import com.obrenix.hd.app.v5.util.MyHandler;
import com.obrenix.hd.app.v5.util.MyResources;
import com.obrenix.hd.app.v5.util.MyToast;
import com.obrenix.hd.app.v5.util.ScreenUtils;
import com.obrenix.hd.app.v5.util.TcpWifi;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;
import com.obrenix.hd.app.ui.BaseActivity;
import com.wetopu.decoder.H264Decoder;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVideoPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * PreviewActivity 预览界面
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, IVLCVout.Callback,
        IVideoPlayer, CameraMessageCallback {

    /**
     * Message codes for handler. 88 is posted by the cancel buttons of the download and processing
     * dialogs, and 99 carries FFmpeg progress in arg1 from the polling thread in videoCompress.
     */
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;

    /**
     * Set to this in onCreate; inner classes, threads and dialogs use it as their Context.
     */
    private PreviewActivity mContext;

    /**
     * Built in onCreate with this activity, which implements CameraMessageCallback; its replies
     * are handled in onReceiveMessage.
     */
    private AmbaCommandHelper mCommandHelper; // 命令内部调用库引用
    /**
     * Static, so the player and libvlc outlive a single instance. initPreview replaces both, and
     * vlcSetSurface and startPlay dereference mediaPlayer without a null check, so initPreview
     * must have run first.
     */
    private static MediaPlayer mediaPlayer = null;

    /**
     * Static like start and the recording flags; initView rebinds it after every setContentView,
     * including the one in onConfigurationChanged.
     */
    private static SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Video size, visible size and sample aspect ratio as reported through setSurfaceSize;
     * changeSurfaceSize reads the width and height.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;
    private View mLoadingView;
    private ProgressBar video_loading_progress;
    private TextView video_loading_text;

    /**
     * Only logs msg.obj, so a message sent here needs a non-null obj.
     */
    private static Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("", "videoHandler info = " + msg.obj.toString());
        }
    };

    private ImageView title_back; // 返回按钮
    private ImageView setting;
    private TextView video_resolution_text; // 右上角分辨率
    private TextView sd_text; // SDcard 代表的texview
    private ImageView iv_modle; // 拍照模式选择按钮
    private ImageView iv_modle_video; // 录像模式选择按钮
    private LinearLayout video_mode_status; // 视频模式小图标布局
    private LinearLayout photo_mode_status; // 拍照模式小图标
    private ImageView video_nomal_mode; // 视频普通录像模式按鈕
    private ImageView video_time_mode; // 视频定时录像模式按鈕
    private ImageView video_slow_mode; // 视频慢动作录像模式按鈕
    private ImageView video_loop_mode; // 视频循环录像模式按鈕
    private ImageView video_10s_mode; // 视频10s录像模式按鈕
    private ImageView video_free_mode; // 视频自由录像模式按鈕
    private ImageView photo_normal_mode; // 拍照普通录像模式按鈕
    private ImageView photo_burst_mode; // 拍照连拍模式
    private ImageView photo_self_mode; // 拍照自拍录像模式按鈕
    private ImageView photo_time_mode; // 拍照定时模式按鈕
    private TextView record_time;
    private ImageView image_list; // 视频列表
    private static ImageView start; // 拍照/录像按钮
    private ImageView power; // 电池电量
    private ImageView wifi_level; // wifi状态

    /**
     * Capture mode code used by every branch. 1, 7, 8 and 10 record video (10 with Loop_Record
     * on), 2 records a time‑lapse, 3 takes a single photo, 4 a timed series from photo_autoShoot,
     * 5 uses the self-timer, 6 shoots a burst, and 9 only selects an icon set in setResolution.
     */
    private int modeType; // 现在用户选择的功能
    private boolean isVideoMode; // 当前模式 Video为true , Photo为false
    /**
     * Tells replies what the last request was. It is 1 after a capture or a mode selection, 2
     * while a resolution option list is requested, and 3 once handler case 2 has applied a mode
     * reply; handler cases 1, 2 and 9 and onActivityResult branch on it.
     */
    private int setType; // 设置类型
    /**
     * Static flags that survive a new instance and are also saved in onSaveInstanceState. isRecord
     * marks a time-lapse recording with the preview covered, isRecording a capture started from
     * this screen, isPhoto a photo command in progress, and isRec a recording reported by the
     * camera. getRecordTime keeps polling while isRecording or isRec holds.
     */
    private static boolean isRecord; // 是否是时间轴
    private static boolean isRecording; // 是否正在录制
    private static boolean isPhoto; // 是否正在拍照中
    private static boolean isRec; // 相机端录像中
    /**
     * Seconds left on the on-screen countdown for modes 4 and 5; each 5151 tick shows the value
     * and then decrements it.
     */
    private int countdown; // 倒计时时间
    /**
     * Free space from reply code 5. Zero is read as no card: onResume's poll clears isOk, and
     * onClick warns with no_sdcard.
     */
    private long spaceFree = 0;//sd卡可用空间。单位KB
    /**
     * 524288 KB, so with spaceFree in KB any capture below 512 MB free gets the no_storage warning
     * in onClick and handler case 5.
     */
    private long minSize = 1024 * 512;//最小判断空间 
    /**
     * Cleared when no card or too little space is seen; onClick then shows no_sdcard instead of
     * capturing. Handler case 5 sets it back to true whenever a space reply at or above minSize
     * arrives.
     */
    private boolean isOk = true;
    /**
     * One Timer reused for every countdown. Each scheduling site cancels the previous
     * recordTimeTask first, so at most one task posts 5151 at a time.
     */
    Timer recordTimer = new Timer();
    TimerTask recordTimeTask;
    /**
     * Set by battery reply code 13 and read by handler case 13 to pick the charging or level icon.
     */
    private boolean isAdapter; // 是否充电中
    private int batteryLevel;
    /**
     * Options from the last reply code 9; handed to DialogActivity as a Serializable extra.
     */
    private List<String> dialogList;

    /**
     * Set by the thread in socketConnect once tcp reports CONNECTED; that thread keeps looping
     * until then.
     */
    private boolean tcpConnected;
    private TcpWifi tcp;
    /**
     * thumbByte holds the raw bytes read from tcp for reply 1025, and handler case 1025 decodes
     * them into thumbBitmap for the image_list button.
     */
    private Bitmap thumbBitmap; // 缩略图
    private byte[] thumbByte;

    /**
     * Mode family last sent with Switch_mode (1 photo, 0 video), so onActivityResult sends
     * Switch_mode only when the chosen mode belongs to the other family; initUiPreview sets it
     * from system_mode.
     */
    private int current_mode; // 现在选则的模式 1为photo 0为video

    /**
     * True between onResume and onPause. Both polling threads started in onResume end their loops
     * when it turns false, and handler cases 555555 and 666666 do nothing while it is false.
     */
    private boolean isAlive; // 是否处于前台

    /**
     * Blocks a second options request from the resolution button; only onActivityResult clears it.
     */
    private boolean isPopShow = false; // 判断当前数据设置界面是否已经打开
    /**
     * option holds the choice returned from DialogActivity or the param of reply code 1. The time
     * fields name the setting a time option applies to, and the resolution fields hold the key,
     * dialog title and current value used when setType is 2.
     */
    private String option = ""; // 返回数据设置界面的option
    private String optionTimeName; // 时间设置的名称
    private String optionTimeParam; // 时间设置的param
    private String optionResolutionName; // 当分辨率设置已打开时的名称
    private String optionResolutionCurrentName; // 当分辨率设置已打开时的当前现实分辨率
    private String optionResolutionParam; // 当分辨率设置已打开时的param，这里分photo和video

    private RelativeLayout video_root;
    String cmd;

    /**
     * downloadingFilename is the local path of the clip being downloaded; handler case 200 passes
     * it to videoCompress once the bar reaches 100.
     */
    public long downloadProcess;
    public String downloadingFilename;

    private WifiSSReceiver wifiSSReceiver;

    private int mCurrentSize = 0;

    /**
     * Fixed when the activity is created, so every transcode by this instance writes to the same
     * file under GlobalApp.Cpath.
     */
    private String outPath = GlobalApp.Cpath + "/compress" + System.currentTimeMillis() + GlobalApp.fileAddMP4;

    /**
     * The order matters. socketConnect starts the TCP link that reply 1025 reads from,
     * mCommandHelper must exist before any command, initialize builds the player that
     * vlcSetSurface attaches to, and saved state is applied only after the views are bound. The
     * camera clock is set from the phone's date as soon as the helper exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mContext = this;

        GlobalApp.addEventActivity(mContext);

        socketConnect();//建立socket长连接

        dialogList = new ArrayList<String>();

        mCommandHelper = new AmbaCommandHelper(this);
        mContext.mCommandHelper.sendSetSetting("camera_clock",
                MyGetDate.getdate());

        // NetState reads connectivity from ConnectivityManager and ignores its intent, so calling
        // onReceive with null right after registration checks the link once at start-up.
        receiver = new NetState();// 网络链接断开广播监听用
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        receiver.onReceive(this, null);

        initialize();
        vlcSetSurface(mSurfaceView);
        // After recreation the static flags are overwritten with the saved copies. In modes 4 and
        // 5 a running countdown restarts from the saved value, with the same 1500 ms and 500 ms
        // first delays that startRecording uses.
        if (savedInstanceState != null) {
            video_resolution_text.setText(savedInstanceState
                    .getString("video_resolution_text"));
            sd_text.setText(savedInstanceState.getString("sd_text"));

            modeType = savedInstanceState.getInt("modeType");
            isVideoMode = savedInstanceState.getBoolean("isVideoMode");
            setType = savedInstanceState.getInt("setType");
            isRecord = savedInstanceState.getBoolean("isRecord");
            isPhoto = savedInstanceState.getBoolean("isPhoto");
            isRecording = savedInstanceState.getBoolean("isRecording");
            isRec = savedInstanceState.getBoolean("isRec");
            countdown = savedInstanceState.getInt("daojishi");

            spaceFree = savedInstanceState.getLong("spaceFree");
            isOk = savedInstanceState.getBoolean("isOk");

            if (isPhoto) { // 恢复拍照时的状态
                if (modeType == 4 || modeType == 5) {
                    if (recordTimeTask != null) {
                        recordTimeTask.cancel();
                    }

                    video_loading_text.setText(countdown + "");
                    recordTimeTask = new TimerTask() {
                        @Override
                        public void run() {

                            MyHandler.sendMessage(5151, "", handler);
                        }
                    };
                    if (modeType == 4) {
                        recordTimer.schedule(recordTimeTask, 1500, 1000);

                    } else {
                        recordTimer.schedule(recordTimeTask, 500, 1000);
                    }
                }
            }
            // refreshPreview re-derives modeType from Main.setInfo, so it must run after modeType
            // and isVideoMode are restored.
            refreshPreview();
        }
    }

    /**
     * The keys must match the reads in onCreate; the countdown is stored under "daojishi".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("video_resolution_text", video_resolution_text
                .getText().toString());
        outState.putString("sd_text", sd_text.getText().toString());

        outState.putInt("modeType", modeType);
        outState.putBoolean("isVideoMode", isVideoMode);
        outState.putInt("setType", setType);
        outState.putBoolean("isRecord", isRecord);
        outState.putBoolean("isPhoto", isPhoto);
        outState.putBoolean("isRecording", isRecording);
        outState.putBoolean("isRec", isRec);
        outState.putInt("daojishi", countdown);
        outState.putBoolean("isOk", isOk);
        outState.putLong("spaceFree", spaceFree);
    }

    /**
     * 初始化UI控件等
     */
    private void initialize() {
        // Views must be bound before initSetup, because the WifiSSReceiver constructor writes
        // wifi_level at once. initPreview then replaces the player, so callers attach the surface
        // again afterwards.
        initTitle();
        initView();
        initSetup(); // initListener
        initPreview();
    }

    /**
     * Opens the TCP side channel to AppConstant.ambaHost() on port 8787 from a new thread, then
     * spins until getConnectStatus reports CONNECTED. A connect exception is only printed, and the
     * status loop still runs after it.
     */
    private void socketConnect() {
        Log.e("", "----------------tcp SocketConnect----------------------");
        tcp = new TcpWifi(AppConstant.ambaHost(), 8787, 60000, 5000, 5000);
        tcpConnected = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    tcp.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while (!tcpConnected) {

                    if (tcp.getConnectStatus() == CommWife.ConnectStatus.CONNECTED) {
                        tcpConnected = true;
                        Log.e("",
                                "----------------tcp CONNECTED----------------------");
                    }
                }
            }
        }.start();
    }

    private void initTitle() {
        title_back = (ImageView) findViewById(R.id.title_back);
        setting = (ImageView) findViewById(R.id.setting);

    }

    /**
     * Binds every preview control; video_slow_mode is hidden here and photo_time_mode is forced
     * visible.
     */
    private void initView() {
        findViewById(R.id.video_slow_mode).setVisibility(View.GONE);
        video_mode_status = (LinearLayout) findViewById(R.id.video_mode_status);
        video_nomal_mode = (ImageView) findViewById(R.id.video_nomal_mode);
        video_time_mode = (ImageView) findViewById(R.id.video_time_mode);
        video_slow_mode = (ImageView) findViewById(R.id.video_slow_mode);
        video_loop_mode = (ImageView) findViewById(R.id.video_loop_mode);
        video_10s_mode = (ImageView) findViewById(R.id.video_10s_mode);
        video_free_mode = (ImageView) findViewById(R.id.video_free_mode);

        photo_mode_status = (LinearLayout) findViewById(R.id.photo_mode_status);
        photo_normal_mode = (ImageView) findViewById(R.id.photo_normal_mode);
        photo_burst_mode = (ImageView) findViewById(R.id.photo_burst_mode);
        photo_self_mode = (ImageView) findViewById(R.id.photo_self_mode);
        photo_time_mode = (ImageView) findViewById(R.id.photo_time_mode);
        photo_time_mode.setVisibility(View.VISIBLE);
        video_resolution_text = (TextView) findViewById(R.id.video_resolution_text);
        sd_text = (TextView) findViewById(R.id.sd_text);
        wifi_level = (ImageView) findViewById(R.id.wifi_level);
        power = (ImageView) findViewById(R.id.power);

        image_list = (ImageView) findViewById(R.id.image_list);
        start = (ImageView) findViewById(R.id.start);
        iv_modle = (ImageView) findViewById(R.id.iv_modle);
        iv_modle_video = (ImageView) findViewById(R.id.iv_modle_video);
        record_time = (TextView) findViewById(R.id.record_time);
        video_root = (RelativeLayout) findViewById(R.id.video_root);

        mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);

        mLoadingView = findViewById(R.id.video_loading);
        video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
        video_loading_text = (TextView) findViewById(R.id.video_loading_text);
    }

    // 初始化监听事件
    private void initSetup() {
        // If the stored camera status is "record", isRec is set and 111112 is posted, so the stop
        // icon and the record timer appear. A null Main.setInfo skips this.
        if (Main.setInfo != null
                && Main.setInfo.getApp_status().equals("record")) {
            isRec = true;
            MyHandler.sendMessage(111112, "",
                    handler);
        }
        // The RSSI receiver redraws the Wi‑Fi icon on each signal change; its constructor also
        // draws it once right away.
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiSSReceiver = new WifiSSReceiver();
        this.registerReceiver(wifiSSReceiver, filter);

        title_back.setOnClickListener(this);
        video_resolution_text.setOnClickListener(this);
        setting.setOnClickListener(this);
        image_list.setOnClickListener(this);
        start.setOnClickListener(this);
        iv_modle.setOnClickListener(this);
        iv_modle_video.setOnClickListener(this);
    }

    /**
     * releasePlayer runs first so the earlier LibVLC instance is released before the static fields
     * are replaced. The options turn off audio, late-frame dropping and frame skipping and enable
     * verbose logging, and audio output is set to empty. A failure only shows a toast.
     */
    private void initPreview() {
        releasePlayer();
        try {

            // Create a new media player
            ArrayList<String> options = new ArrayList<String>();
            options.add("--no-audio");
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add("-vvv");
            libvlc = new LibVLC(this, options);
            mediaPlayer = new MediaPlayer(libvlc);
            mediaPlayer.setEventListener(mPlayerListener);
            mediaPlayer.setAudioOutput("");

        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Every button is refused with please_wait while mLoadingView is visible, meaning a command,
     * cover or countdown is pending. Most are also refused with recording while isRecording holds;
     * the start button skips that check because it also stops a recording.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // 标题栏
            case R.id.title_back:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    // 正在发送等待相机反馈命令，请稍后
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                } else {
                    if (isRecording) {
                        // 正在录制，请停止后再操作相机
                        MyToast.makeText(mContext, MyResources.getString(
                                mContext, R.string.recording));
                        return;
                    }
                    showConfirmDialog();
                }

                break;
            case R.id.video_resolution_text:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    // 正在发送等待相机反馈命令，请稍后
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                } else {
                    if (isRecording) {
                        // 正在录制，请停止后再操作相机
                        MyToast.makeText(mContext, MyResources.getString(
                                mContext, R.string.recording));
                        return;
                    }
                    if (isPopShow) {
                        return;
                    }
                    // setType 2 makes handler case 9 title the option dialog with the resolution
                    // key and mark the current value. The reply to sendGetSingleSettingOptions
                    // arrives as code 9.
                    isPopShow = true;
                    if (isVideoMode) { // 视频模式参数
                        optionResolutionParam = "video_resolution";
                        optionResolutionName = "video_resolution";
                        optionResolutionCurrentName = Main.setInfo
                                .getVideo_resolution();
                    } else { // 拍照模式参数
                        optionResolutionParam = "photo_size";
                        optionResolutionName = "photo_size";
                        optionResolutionCurrentName = Main.setInfo.getPhoto_size();
                    }
                    setType = 2;
                    mCommandHelper
                            .sendGetSingleSettingOptions(optionResolutionParam);
                }
                break;
            case R.id.setting:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                    // 正在发送等待相机反馈命令，请稍后
                } else {
                    if (isRecording) {
                        MyToast.makeText(mContext, MyResources.getString(
                                mContext, R.string.recording));
                        // 正在录制，请停止后再操作相机
                    } else {
                        startActivity(new Intent(mContext, SettingActivity.class));
                    }
                }
                break;

            // 下面界面
            case R.id.image_list:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                    // 正在发送等待相机反馈命令，请稍后
                } else {
                    if (isRecording) {
                        MyToast.makeText(mContext, MyResources.getString(
                                mContext, R.string.recording));
                        // 正在录制，请停止后再操作相机
                        return;
                    }
                    startActivity(new Intent(mContext, MovieListActivity.class));
                }

                break;
            case R.id.iv_modle:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                    // 正在发送等待相机反馈命令，请稍后
                    return;
                } else {
                    if (isRecording) {
                        MyToast.makeText(mContext, MyResources.getString(
                                mContext, R.string.recording));
                        // 正在录制，请停止后再操作相机
                        return;
                    }
                    // Stops the viewfinder stream before SelectModeActivity opens; its result
                    // comes back with SELECT_MODE_CODE in onActivityResult. isClickPhoto is true
                    // from the photo button and false from the video button.
                    mCommandHelper.sendStopVF();
                    Intent intent = new Intent(this, SelectModeActivity.class);
                    intent.putExtra("selectmode", modeType);
                    intent.putExtra("isClickPhoto", true);
                    startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);
                }

                break;
            case R.id.iv_modle_video:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                    // 正在发送等待相机反馈命令，请稍后
                    return;
                } else {
                    if (isRecording) {
                        MyToast.makeText(mContext, MyResources.getString(
                                mContext, R.string.recording));
                        // 正在录制，请停止后再操作相机
                        return;
                    }
                    mCommandHelper.sendStopVF();
                    Intent intent = new Intent(this, SelectModeActivity.class);
                    intent.putExtra("selectmode", modeType);
                    intent.putExtra("isClickPhoto", false);
                    startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);
                }

                break;
            case R.id.start:
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    // 正在发送等待相机反馈命令，请稍后
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.please_wait));
                } else {
                    // Zero or low space only shows a toast here; the capture still goes ahead
                    // while isOk is true.
                    if (isOk) {
                        if (spaceFree == 0) {
                            // 无sd卡
                            showToast(MyResources.getString(mContext,
                                    R.string.no_sdcard));
                        } else if (spaceFree < minSize) {
                            // 剩余空间不足
                            showToast(MyResources.getString(mContext,
                                    R.string.no_storage));
                        }
                        // A press during a running video stops it, with two exceptions. Mode 7
                        // cannot be stopped by hand, because handler case 515 stops it at 10 s.
                        // Mode 8 refuses while recordingTime is below 30.
                        if (isRecording && !isPhoto) { // 录像停止
                            if (modeType == 7) {
                                Toast.makeText(mContext,
                                        R.string.video_short_recording,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (modeType == 8
                                    && recordingTime < 30) {
                                Toast.makeText(mContext,
                                        R.string.video_free_recording,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            // In time-lapse mode the stop is refused until recordingTime reaches
                            // the interval taken from the setting. "2s" loses its trailing s and
                            // gives 2, while "0.5s" is cut at the dot and gives 0.
                            if (modeType == 2) {
                                Log.e("", "Main.setInfo.getTimelapse_video() = "
                                        + Main.setInfo.getTimelapse_video());
                                String tl = Main.setInfo.getTimelapse_video();
                                int index = tl.indexOf(".");
                                if (index > 0) {
                                    tl = tl.substring(0, index);
                                } else {
                                    if (tl.contains("s")) {
                                        tl = tl.substring(0, tl.length() - 1);
                                    }
                                }
                                int interval = Integer.valueOf(tl);
                                if (recordingTime < interval) {
                                    // 正在发送等待相机反馈命令，请稍后
                                    Toast.makeText(
                                            mContext,
                                            MyResources
                                                    .getString(
                                                            mContext,
                                                            R.string.please_wait),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // isRecording is cleared first so that recordCommand below sends
                            // sendStopRecord. Playback restarts, and openPreview clears isPhoto,
                            // isRecord and isRec.
                            isRecording = false;
                            start.setImageResource(R.drawable.iv_video_start);
                            startPlay(AppConstant.playUrl());
                            openPreview();
                        } else {
                            // Otherwise isRecording is set before startRecording, so recordCommand
                            // sends sendStartRecord; in modes 3 and 6 photoCommand also reads it
                            // to choose the photoing cover.
                            isRecording = true;
                            start.setImageResource(R.drawable.iv_video_stop);
                        }
                        startRecording();
                    } else {
                        // 无sd卡
                        showToast(MyResources.getString(mContext,
                                R.string.no_sdcard));
                    }
                }
                break;
        }
    }

    /**
     * 拍照和录像
     */
    private void startRecording() {
        // Logs the operation, then dispatches on modeType. Video modes go through recordCommand,
        // which starts or stops according to isRecording; photo modes cover the preview in
        // photoCommand and send sendTakePhoto. Modes 4 and 5 also start a countdown from the
        // camera setting, so "3s" gives 3, ticking every 1000 ms after 1500 ms (mode 4) or 500 ms
        // (mode 5). An "off" timer leaves countdown unchanged and schedules no ticks.
        collectOperation();
        switch (modeType) {
            case 1:
            case 7:
            case 8:
            case 10:
                isRecord = false;
                recordCommand();
                break;
            case 2:
                // Time-lapse hides the live image behind the recording_time text for the whole
                // recording.
                isRecord = true;
                closePreview(R.string.recording_time);
                recordCommand();
                break;
            case 3:
            case 6: // 拍照連拍
                photoCommand();
                mCommandHelper.sendTakePhoto();
                break;
            case 4: // 拍照定时模式
                // A second press in mode 4 while isPhoto is set only sends another take-photo
                // command; the countdown is not restarted.
                if (isPhoto) {
                    mCommandHelper.sendTakePhoto();
                } else {
                    photoCommand();
                    mCommandHelper.sendTakePhoto();
                    video_loading_progress.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);

                    if (!Main.setInfo.getPrecise_cont_time().equals("off")) {
                        String temp = Main.setInfo.getPrecise_cont_time();
                        countdown = Integer
                                .valueOf(temp.contains("s") ? (temp.substring(0,
                                        temp.length() - 1)) : temp);
                        if (recordTimeTask != null) {
                            recordTimeTask.cancel();
                        }

                        video_loading_text.setText(countdown + "");
                        recordTimeTask = new TimerTask() {
                            @Override
                            public void run() {
                                MyHandler
                                        .sendMessage(
                                                5151,
                                                "", handler);
                            }
                        };
                        recordTimer.schedule(recordTimeTask, 1500, 1000);
                    }
                }

                break;
            case 5: // 拍照自拍模式
                photoCommand();
                mCommandHelper.sendTakePhoto();
                video_loading_progress.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);

                if (!Main.setInfo.getPrecise_selftime().equals("off")) {
                    String temp = Main.setInfo.getPrecise_selftime();
                    countdown = Integer.valueOf(temp.contains("s") ? (temp
                            .substring(0, temp.length() - 1)) : temp);
                    if (recordTimeTask != null) {
                        recordTimeTask.cancel();
                    }

                    video_loading_text.setText(countdown + "");
                    recordTimeTask = new TimerTask() {
                        @Override
                        public void run() {
                            MyHandler.sendMessage(
                                    5151, "",
                                    handler);
                        }
                    };
                    recordTimer.schedule(recordTimeTask, 500, 1000);
                }
                break;
        }
    }

    /**
     * 拍照命令
     */
    private void photoCommand() {
        // Stops VLC playback and covers the surface with black and the loading view, without a
        // spinner, so onClick stays locked until a completion event hides the cover. isPhoto is
        // set in both branches; during a recording in modes 3 or 6 the photoing text is added.
        setType = 1;
        if (mediaPlayer != null) {
            stopPlay();
        }
        if (isRecording
                && (modeType == 3 || modeType == 6)) {
            isPhoto = true;
            closePreview(R.string.photoing);
        } else {
            isPhoto = true;
            mSurfaceView.setBackground(MyResources.getDrawable(mContext,
                    R.color.black));
            mLoadingView.setVisibility(View.VISIBLE);
            video_loading_progress.setVisibility(View.GONE);
        }
    }

    /**
     * 录像命令
     */
    private void recordCommand() {
        // Reads isRecording as onClick has already toggled it. True sends start, shows 00:00:00
        // and starts polling the elapsed time; false sends stop and hides the timer.
        setType = 1;
        if (isRecording) {
            mCommandHelper.sendStartRecord();
            record_time.setVisibility(View.VISIBLE);
            record_time.setText("00:00:00");
            getRecordTime();
        } else {
            mCommandHelper.sendStopRecord();
            record_time.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ActivityResult 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode: SELECT_OPTION_CODE comes from DialogActivity
        // and SELECT_MODE_CODE from SelectModeActivity. isPopShow is cleared on any return, so the
        // resolution button works again.
        super.onActivityResult(requestCode, resultCode, data);
        isPopShow = false;
        if (resultCode == AppConstant.SELECT_OPTION_CODE) {
            option = data
                    .getStringExtra(AppConstant.OPTION_KEY);
            // setType 3 means the option list was for a time setting, and the chosen value goes to
            // optionTimeParam unchanged.
            if (setType == 3) { // 设置时间
                mCommandHelper.sendSetSetting(optionTimeParam, option);
            } else { // 设置分辨率
                if (isVideoMode) { // 视频模式
                    // Modes 7 and 8 refuse resolutions wider than 3000 pixels. "3840x2160" gives
                    // width 3840 and only a toast; "1920x1080" gives 1920 and is applied. The
                    // local copy in Main.setInfo is updated before the command is sent.
                    if (modeType == 7
                            || modeType == 8) {
                        int width = Integer.parseInt(option.substring(0,
                                option.indexOf("x")));
                        if (width > 3000) {
                            Toast.makeText(
                                    mContext,
                                    getResources().getString(R.string.resolution_unsuport_msg),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Main.setInfo.setVideo_resolution(option);
                } else { // 拍照模式
                    Main.setInfo.setPhoto_size(option);
                }
                mCommandHelper.sendSetSetting(optionResolutionParam, option);
            }
        }

        if (resultCode == AppConstant.SELECT_MODE_CODE) {
            int selectMode = data.getIntExtra(AppConstant.MODE_KEY, 0);
            // The same width check runs on the current video resolution before switching to mode 7
            // or 8. If it fails, modeType stays as it was.
            if (selectMode == 7
                    || selectMode == 8) {
                String resolution = Main.setInfo.getVideo_resolution();
                int width = Integer.parseInt(resolution.substring(0, resolution.indexOf("x")));
                if (width > 3000) {
                    Toast.makeText(
                            mContext,
                            getResources().getString(
                                    R.string.resolution_edit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Each case records the new mode and sends Switch_mode only when current_mode is in
            // the other family. It then switches off at most one conflicting timer setting on the
            // camera. When nothing needs changing, refreshUiPreview runs at once; otherwise
            // handler case 2 calls it while setType is still 1.
            modeType = selectMode;
            switch (modeType) {
                case 1:
                case 7:
                case 8:
                    setType = 1;
                    isVideoMode = true;
                    if (current_mode == 1) {
                        current_mode = 0;
                        mCommandHelper.sendSetSetting("Switch_mode", "video");
                    }
                    // Only one of time-lapse and loop is switched off per selection;
                    // refreshUiPreview later stores "off" for both in Main.setInfo.
                    if (!Main.setInfo.getTimelapse_video().equals("off")) {
                        mCommandHelper.sendSetSetting(
                                "video_timelapse", "off");
                    } else if (!Main.setInfo.getLoop_video().equals("off")) {
                        mCommandHelper.sendSetSetting("Loop_Record",
                                "off");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                case 2:
                    setType = 1;
                    isVideoMode = true;
                    optionTimeParam = "video_timelapse";
                    optionTimeName = MyResources.getString(mContext,
                            R.string.time_timelapse_video);
                    if (current_mode == 1) {
                        current_mode = 0;
                        mCommandHelper.sendSetSetting("Switch_mode", "video");
                    }
                    // Choosing time-lapse with the setting off stores "1" locally and sends "1s".
                    // The defaults sent for modes 4, 5, 6 and 10 are "3s", "2s", "3p" and "60s".
                    if (Main.setInfo.getTimelapse_video().equals("off")) {
                        Main.setInfo.setTimelapse_video("1");
                        mCommandHelper.sendSetSetting(
                                "video_timelapse", "1s");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                case 3:
                    setType = 1;
                    isVideoMode = false;
                    if (current_mode == 0) {
                        current_mode = 1;
                        mCommandHelper.sendSetSetting("Switch_mode", "photo");
                    }
                    if (!Main.setInfo.getPrecise_cont_time().equals("off")) {
                        mCommandHelper.sendSetSetting(
                                "photo_autoShoot", "off");
                    } else if (!Main.setInfo.getPrecise_selftime()
                            .equals("off")) {
                        mCommandHelper.sendSetSetting("photo_selfTimer",
                                "off");
                    } else if (!Main.setInfo.getBurst_capture_number().equals(
                            "off")) {
                        mCommandHelper.sendSetSetting(
                                "photo_burstRate", "off");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                case 4: // 拍照定时模式
                    setType = 1;
                    isVideoMode = false;
                    optionTimeParam = "photo_autoShoot";
                    optionTimeName = MyResources.getString(mContext,
                            R.string.time_precise_cont_time);
                    if (current_mode == 0) {
                        current_mode = 1;
                        mCommandHelper.sendSetSetting("Switch_mode", "photo");
                    }
                    if (Main.setInfo.getPrecise_cont_time().equals("off")) {
                        mCommandHelper.sendSetSetting(
                                "photo_autoShoot", "3s");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                case 5: // 拍照自拍模式
                    setType = 1;
                    isVideoMode = false;
                    optionTimeParam = "photo_selfTimer";
                    optionTimeName = MyResources.getString(mContext,
                            R.string.time_precise_selftime);
                    if (current_mode == 0) {
                        current_mode = 1;
                        mCommandHelper.sendSetSetting("Switch_mode", "photo");
                    }
                    if (Main.setInfo.getPrecise_selftime().equals("off")) {
                        mCommandHelper.sendSetSetting("photo_selfTimer",
                                "2s");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                case 6: // 拍照連拍
                    setType = 1;
                    isVideoMode = false;
                    optionTimeParam = "photo_burstRate";
                    optionTimeName = MyResources.getString(mContext,
                            R.string.time_burst_capture_number);
                    if (current_mode == 0) {
                        current_mode = 1;
                        mCommandHelper.sendSetSetting("Switch_mode", "photo");
                    }
                    if (Main.setInfo.getBurst_capture_number().equals("off")) {
                        mCommandHelper.sendSetSetting(
                                "photo_burstRate", "3p");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                case 10:
                    setType = 1;
                    isVideoMode = true;
                    optionTimeParam = "Loop_Record";
                    optionTimeName = MyResources.getString(mContext,
                            R.string.mode_video_loop);
                    if (current_mode == 1) {
                        current_mode = 0;
                        mCommandHelper.sendSetSetting("Switch_mode", "video");
                    }
                    if (Main.setInfo.getLoop_video().equals("off")) {
                        mCommandHelper.sendSetSetting("Loop_Record",
                                "60s");
                    } else {
                        refreshUiPreview();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 相机命令的返回消息
     */
    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject jsonObject) {
        // Drops replies without a JSON body and dispatches on the command code; codes not listed
        // are ignored. Values are stored in fields or Main.setInfo here, and view work is posted
        // to handler under the same code. Case 1025 blocks while it reads the thumbnail from tcp.
        if (jsonObject == null) {
            return;
        }
        switch (msg.getCommand()) {
            case 1: // 设置
                option = jsonObject.optString("param");
                MyHandler.sendMessage(1, null, handler);
                break;
            case 2: // 设置摄像头模式
                MyHandler.sendMessage(2, null, handler);
                break;
            case 3: // 请求所有的设置参数
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("param");
                    // The key names in the full settings list choose the protocol variant. Text
                    // containing "system_mode" clears GlobalApp.isNotV5, "sys_mode" sets it, and
                    // neither leaves it unchanged.
                    if (String.valueOf(jsonArray).contains("system_mode")) {
                        GlobalApp.isNotV5 = false;
                    } else if (String.valueOf(jsonArray).contains("sys_mode")) {
                        GlobalApp.isNotV5 = true;
                    }
                    if (jsonArray != null) {
                        // Each array element is an object whose first key is taken as the setting
                        // name. For example, {"video_timelapse":"2s"} with isNotV5 set stores "2s"
                        // as the time-lapse value. The two branches map different key names onto
                        // the same setters.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            String key = obj.keys().next();
                            String value = obj.optString(obj.keys().next());

                            if (GlobalApp.isNotV5) {
                                if (key.equals("sys_mode")) {
                                    Main.setInfo.setSystem_mode(value);
                                }
                                if (key.equals("video_resolution")) {
                                    Main.setInfo
                                            .setVideo_resolution(value);
                                }
                                if (key.equals("photo_size")) {
                                    Main.setInfo.setPhoto_size(value);
                                }
                                if (key.equals("rec_mode")) {
                                    Main.setInfo.setRec_mode(value);
                                }
                                if (key.equals("capture_mode")) {
                                    Main.setInfo.setCapture_mode(value);
                                }
                                if (key.equals("video_timelapse")) {
                                    Main.setInfo.setTimelapse_video(value);
                                }
                                if (key.equals("Loop_Record")) {
                                    Main.setInfo.setLoop_video(value);
                                }
                                if (key.equals("photo_autoShoot")) {
                                    Main.setInfo.setPrecise_cont_time(value);
                                }
                                if (key.equals("photo_selfTimer")) {
                                    Main.setInfo.setPrecise_selftime(value);
                                }
                                if (key.equals("photo_burstRate")) {
                                    Main.setInfo.setBurst_capture_number(value);
                                }
                                if (key.equals("app_status")) {
                                    Main.setInfo.setApp_status(value);
                                }
                                if (key.equals("sw_version")) {
                                    Main.setInfo.setSw_version(value);
                                }
                            } else {
                                if (key.equals("system_mode")) {
                                    Main.setInfo.setSystem_mode(value);
                                }
                                if (key.equals("video_resolution")) {
                                    Main.setInfo
                                            .setVideo_resolution(value);
                                }
                                if (key.equals("photo_size")) {
                                    Main.setInfo.setPhoto_size(value);
                                }
                                if (key.equals("rec_mode")) {
                                    Main.setInfo.setRec_mode(value);
                                }
                                if (key.equals("photo_mode")) {
                                    Main.setInfo.setCapture_mode(value);
                                }
                                if (key.equals("timelapse_video")) {
                                    Main.setInfo.setTimelapse_video(value);
                                }
                                if (key.equals("loop_back")) {
                                    Main.setInfo.setLoop_video(value);
                                }
                                if (key.equals("slow_motion")) {
                                    Main.setInfo.setSlow_video(value);
                                }
                                if (key.equals("timelapse_photo")) {
                                    Main.setInfo.setPrecise_cont_time(value);
                                }
                                if (key.equals("photo_selftimer")) {
                                    Main.setInfo.setPrecise_selftime(value);
                                }
                                if (key.equals("photo_burst")) {
                                    Main.setInfo.setBurst_capture_number(value);
                                }
                                if (key.equals("app_status")) {
                                    Main.setInfo.setApp_status(value);
                                }
                                if (key.equals("sw_version")) {
                                    Main.setInfo.setSw_version(value);
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("", "Exception0 " + e.getMessage());
                }
                break;
            case 5: // 剩余空间
                // A missing param gives 0, which the rest of the screen treats as no card.
                spaceFree = jsonObject.optLong("param");
                MyHandler.sendMessage(5, null,
                        handler);
                break;
            case 9: // 获取单一参数设置可选项
                try {
                    // The list is cleared only when options is present, so a reply without it
                    // posts the previous options again.
                    JSONArray jsonArray = jsonObject.optJSONArray("options");

                    if (jsonArray != null) {
                        dialogList.clear(); // 保证只有当前json中的数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dialogList.add(jsonArray.opt(i).toString());
                        }
                    }
                    MyHandler.sendMessage(9, dialogList,
                            handler);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 13: // 电池电量
                // Only the "adapter" type counts as charging; any other type is treated as battery
                // power.
                batteryLevel = jsonObject.optInt("param");
                if (jsonObject.optString("type").equals("adapter")) { // 充电中
                    isAdapter = true;
                } else { // 电池供电
                    isAdapter = false;
                }
                MyHandler.sendMessage(13, "",
                        handler);
                break;
            case 513: // 获取视频录制时间
                MyHandler.sendMessage(513, null, handler);
                break;
            case 514: // 获取拍摄文件地址
                MyHandler.sendMessage(514, jsonObject.optString("param"), handler);
                break;
            case 515: // 录制时长

                // Seconds recorded so far. showRecordTime formats this value, and handler case 515
                // uses it to end modes 7 and 8.
                recordingTime = jsonObject.optLong("param");
                MyHandler.sendMessage(515, null,
                        handler);
                break;
            case 769:
                if (modeType != 4) { //拍摄定时拍照仅需刷新进度条，不需要播放画面
                    // 111111 restarts the stream, shows the start icon and clears the capture
                    // flags through openPreview.
                    MyHandler.sendMessage(111111,
                            "", handler);
                }
                break;
            case 1025: // 设置缩略图 请求
                // The JSON only announces the size, and the bytes are then read from the separate
                // tcp socket, so socketConnect must have connected. A read failure is printed and
                // no 1025 message is posted.
                int len = jsonObject.optInt("size");
                Log.e("","setThumb recv 接收字节 len = " + len);
                try {
                    thumbByte = tcp.recv(len);
                    Thread.sleep(200);
                    Log.e("","setThumb recv 接收字节 bt = " + thumbByte.length);
                    MyHandler.sendMessage(1025, null, handler);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onReceiveNotification(JSONObject jsonObject) {
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage msg,
                                      JSONObject jsonObject) {

    }

    /**
     * Makes the local Main.setInfo agree with modeType. It switches off the timer settings that
     * conflict and fills in a default where the chosen one is off ("1" for time-lapse, "3", "2",
     * "3p", "60s"). setResolution then derives modeType back from these values and redraws the
     * icons.
     */
    private void refreshUiPreview() {
        switch (modeType) {
            case 1:
            case 7:
            case 8:
                Main.setInfo.setLoop_video("off");
                Main.setInfo.setTimelapse_video("off");
                break;
            case 2:
                Main.setInfo.setLoop_video("off");
                if (Main.setInfo.getTimelapse_video().equals("off")) {
                    Main.setInfo.setTimelapse_video("1");
                }
                break;
            case 3:
                Main.setInfo.setPrecise_cont_time("off");
                Main.setInfo.setPrecise_selftime("off");
                Main.setInfo.setBurst_capture_number("off");
                break;
            case 4: // 拍照定时模式
                if (Main.setInfo.getPrecise_cont_time().equals("off")) {
                    Main.setInfo.setPrecise_cont_time("3");
                }
                Main.setInfo.setPrecise_selftime("off");
                Main.setInfo.setBurst_capture_number("off");
                break;
            case 5: // 拍照自拍模式
                if (Main.setInfo.getPrecise_selftime().equals("off")) {
                    Main.setInfo.setPrecise_selftime("2");
                }
                Main.setInfo.setPrecise_cont_time("off");
                Main.setInfo.setBurst_capture_number("off");
                break;
            case 6: // 拍照連拍
                if (Main.setInfo.getBurst_capture_number().equals("off")) {
                    Main.setInfo.setBurst_capture_number("3p");
                }
                Main.setInfo.setPrecise_cont_time("off");
                Main.setInfo.setPrecise_selftime("off");
                break;
            case 10:
                Main.setInfo.setTimelapse_video("off");
                if (Main.setInfo.getLoop_video().equals("off")) {
                    Main.setInfo.setLoop_video("60s");
                }
                break;
            default:
                break;
        }
        setResolution();
    }

    /**
     * 设置SD卡内存文件
     */
    private void setSdText() {
        // spaceFree is in KB, and the long division happens before the float conversion. For
        // 3,000,000 KB, freeMb is 2929 and freeGb about 2.86, shown as "2.9G". Below 1024 KB
        // freeMb is 0 and the raw value is shown, so 800 gives "800K".
        float freeMb = spaceFree / 1024;
        float freeGb = freeMb / 1024;
        String text = "";
        if (freeMb > 0) {
            if (freeGb > 0) {
                text = String.format("%.1f", freeGb) + "G";
            } else {
                text = String.format("%.1f", freeMb) + "M";
            }
        } else {
            text = spaceFree + "K";
        }
        sd_text.setText(text);
    }

    /**
     * Seconds of recording from reply code 515.
     */
    private long recordingTime;

    /**
     * Sends one request at once, then a new thread repeats it every 100 ms for as long as
     * isRecording or isRec is true. Each reply updates recordingTime through code 515.
     */
    private void getRecordTime() { // 请求录制视频的时间
        mCommandHelper.sendGetRecordTime();

        new Thread() {
            @Override
            public void run() {
                while (isRecording || isRec) {
                    try {
                        Thread.sleep(100);
                        mCommandHelper.sendGetRecordTime();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 显示记录时间
     */
    private void showRecordTime() {
        // Splits the seconds into hours, minutes and seconds and pads each value below 10 with a
        // zero, so 3725 gives 1, 2 and 5 and shows "01:02:05".
        long sectime = recordingTime;

        int hour = (int) (sectime / 3600);
        int minute = (int) (sectime % 3600 / 60);
        int second = (int) (sectime % 3600 % 60);
        String str_hour = hour + "";
        String str_mintime = minute + "";
        String str_sectime = (second) + "";
        if (hour < 10) {
            str_hour = "0" + hour;
        }
        if (minute < 10) {
            str_mintime = "0" + minute;
        }
        if (second < 10) {
            str_sectime = "0" + second;
        }
        record_time.setText(str_hour + ":" + str_mintime + ":" + str_sectime);
    }

    /**
     * Re-derives modeType from Main.setInfo first. In video mode time-lapse wins over loop, and
     * other video modes keep their value. In photo mode burst wins over the timed mode, which wins
     * over the self-timer, and 3 is used when all are off. It then highlights that mode's icon,
     * updates the two mode buttons and shows the resolution text.
     */
    private void setResolution() {
        if (isVideoMode) {
            if (!Main.setInfo.getTimelapse_video().equals("off")) {
                modeType = 2;
            } else if (!Main.setInfo.getLoop_video().equals("off")) {
                modeType = 10;
            }
        } else {
            modeType = 3;
            if (!Main.setInfo.getBurst_capture_number().equals("off")) {
                modeType = 6;
            } else if (!Main.setInfo.getPrecise_cont_time().equals("off")) {
                modeType = 4;
            } else if (!Main.setInfo.getPrecise_selftime().equals("off")) {
                modeType = 5;
            }
        }

        switch (modeType) { // 跟据不同模式显示不同状态
            case 1:
                photo_mode_status.setVisibility(View.GONE);
                video_mode_status.setVisibility(View.VISIBLE);
                video_nomal_mode
                        .setImageResource(R.drawable.video_normal_mode_select);
                video_time_mode.setImageResource(R.drawable.video_time_mode);
                video_slow_mode.setImageResource(R.drawable.video_slow);
                video_loop_mode.setImageResource(R.drawable.video_loop);
                video_10s_mode.setImageResource(R.drawable.video_10s);
                video_free_mode.setImageResource(R.drawable.video_free_mode);
                break;
            case 9:
                photo_mode_status.setVisibility(View.GONE);
                video_mode_status.setVisibility(View.VISIBLE);
                video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
                video_time_mode.setImageResource(R.drawable.video_time_mode);
                video_slow_mode.setImageResource(R.drawable.video_slow_select);
                video_loop_mode.setImageResource(R.drawable.video_loop);
                video_10s_mode.setImageResource(R.drawable.video_10s);
                video_free_mode.setImageResource(R.drawable.video_free_mode);
                break;
            case 2: // 时间轴
                photo_mode_status.setVisibility(View.GONE);
                video_mode_status.setVisibility(View.VISIBLE);
                video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
                video_time_mode
                        .setImageResource(R.drawable.video_time_mode_select);
                video_slow_mode.setImageResource(R.drawable.video_slow);
                video_loop_mode.setImageResource(R.drawable.video_loop);
                video_10s_mode.setImageResource(R.drawable.video_10s);
                video_free_mode.setImageResource(R.drawable.video_free_mode);
                break;
            case 10:
                photo_mode_status.setVisibility(View.GONE);
                video_mode_status.setVisibility(View.VISIBLE);
                video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
                video_time_mode.setImageResource(R.drawable.video_time_mode);
                video_slow_mode.setImageResource(R.drawable.video_slow);
                video_loop_mode.setImageResource(R.drawable.video_loop_select);
                video_10s_mode.setImageResource(R.drawable.video_10s);
                video_free_mode.setImageResource(R.drawable.video_free_mode);
                break;
            case 8:
                photo_mode_status.setVisibility(View.GONE);
                video_mode_status.setVisibility(View.VISIBLE);
                video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
                video_time_mode.setImageResource(R.drawable.video_time_mode);
                video_slow_mode.setImageResource(R.drawable.video_slow);
                video_loop_mode.setImageResource(R.drawable.video_loop);
                video_10s_mode.setImageResource(R.drawable.video_10s);
                video_free_mode
                        .setImageResource(R.drawable.video_free_mode_select);
                break;
            case 7:
                photo_mode_status.setVisibility(View.GONE);
                video_mode_status.setVisibility(View.VISIBLE);
                video_nomal_mode.setImageResource(R.drawable.video_normal_mode);
                video_time_mode.setImageResource(R.drawable.video_time_mode);
                video_slow_mode.setImageResource(R.drawable.video_slow);
                video_loop_mode.setImageResource(R.drawable.video_loop);
                video_10s_mode.setImageResource(R.drawable.video_10s_select);
                video_free_mode.setImageResource(R.drawable.video_free_mode);

                break;
            case 3:
                video_mode_status.setVisibility(View.GONE);
                photo_mode_status.setVisibility(View.VISIBLE);
                photo_normal_mode
                        .setImageResource(R.drawable.photo_mode_normal_active);
                photo_burst_mode.setImageResource(refreshPhotoBurstStatusUI(false));
                photo_self_mode.setImageResource(R.drawable.photo_mode_self_disabled);
                photo_time_mode.setImageResource(R.drawable.photo_mode_time_disabled);
                break;
            case 4:
                video_mode_status.setVisibility(View.GONE);
                photo_mode_status.setVisibility(View.VISIBLE);
                photo_normal_mode
                        .setImageResource(R.drawable.photo_mode_normal_disabled);
                photo_burst_mode.setImageResource(refreshPhotoBurstStatusUI(false));
                photo_self_mode.setImageResource(R.drawable.photo_mode_self_disabled);
                photo_time_mode.setImageResource(R.drawable.photo_mode_time_active);
                break;
            case 5:
                video_mode_status.setVisibility(View.GONE);
                photo_mode_status.setVisibility(View.VISIBLE);
                photo_normal_mode
                        .setImageResource(R.drawable.photo_mode_normal_disabled);
                photo_burst_mode.setImageResource(refreshPhotoBurstStatusUI(false));
                photo_self_mode.setImageResource(R.drawable.photo_mode_self_active);
                photo_time_mode.setImageResource(R.drawable.photo_mode_time_disabled);
                break;
            case 6:
                video_mode_status.setVisibility(View.GONE);
                photo_mode_status.setVisibility(View.VISIBLE);
                photo_normal_mode
                        .setImageResource(R.drawable.photo_mode_normal_disabled);
                photo_burst_mode.setImageResource(refreshPhotoBurstStatusUI(true));
                photo_self_mode.setImageResource(R.drawable.photo_mode_self_disabled);
                photo_time_mode.setImageResource(R.drawable.photo_mode_time_disabled);
                break;

        }

        if (isVideoMode) {
            iv_modle_video.setImageResource(R.drawable.video_capture_active);
            iv_modle.setImageResource(R.drawable.photo_capture_disabled);
            // The video resolution is parsed around the P and the colon, so "1080P 16:9" gives
            // "16" and "9". A value containing SuperView, or missing either mark, falls back to
            // 16:9. A number parse failure is only printed.
            try {
                String video_resolution = Main.setInfo.getVideo_resolution();
                if (video_resolution != null) {
                    video_resolution_text.setText(video_resolution);
                    if (video_resolution.contains("SuperView")) {
                        setLayout(16, 9);
                    } else {
                        int pIndex = video_resolution.indexOf("P");
                        int colonIndex = video_resolution.indexOf(":");
                        if (pIndex == -1 || colonIndex == -1) {
                            setLayout(16, 9);
                            return;
                        }
                        if (colonIndex > 0) {
                            String wStr = video_resolution.substring(
                                    pIndex + 1, colonIndex).trim();
                            String hStr = video_resolution.substring(colonIndex + 1).trim();
                            int w = Integer.valueOf(wStr);
                            int h = Integer.valueOf(hStr);
                            setLayout(w, h);
                        }
                    }

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            iv_modle_video.setImageResource(R.drawable.video_capture_disabled);
            iv_modle.setImageResource(R.drawable.photo_capture_active);
            try {
                String photo_size = Main.setInfo.getPhoto_size();
                if (photo_size != null) {
                    video_resolution_text.setText(photo_size);

                    // Photo size takes the two characters before the colon and the text up to the
                    // closing parenthesis, so "12M (16:9)" gives 16 and 9.
                    int colonIndex = photo_size.indexOf(":");
                    int parenIndex = photo_size.indexOf(")");
                    if (colonIndex > 0) {
                        String wStr = photo_size.substring(colonIndex - 2,
                                colonIndex).trim();
                        String hStr = photo_size.substring(colonIndex + 1, parenIndex)
                                .trim();
                        int w = Integer.valueOf(wStr);
                        int h = Integer.valueOf(hStr);
                        setLayout(w, h);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拍照连拍状态按钮图标
     */
    private int refreshPhotoBurstStatusUI(boolean isActive) {
        // Picks the burst icon from the stored count, active or disabled as asked. "5p" and "10p"
        // get their own icons, and any other value gets the 3-shot icon.
        int resourceId = R.drawable.photo_mode_burst_3_disabled;
        String burstNumber = Main.setInfo.getBurst_capture_number();
        if (burstNumber.equals("5p")) {
            resourceId = isActive?R.drawable.photo_mode_burst_5_photo_active : R.drawable.photo_mode_burst_5_photo_disabled;
        } else if (burstNumber.equals("10p")) {
            resourceId = isActive?R.drawable.photo_mode_burst_10_photo_active:R.drawable.photo_mode_burst_10_photo_disabled;
        } else {
            resourceId = isActive?R.drawable.photo_mode_burst_3_active:R.drawable.photo_mode_burst_3_disabled;
        }
        return resourceId;
    }

    /**
     * 根据屏幕方向设置预览区域的大小
     */
    private void setLayout(int w, int h) {
        // Sizes the preview from the screen and its orientation. In portrait the container and
        // surface are full width and width*9/16 high, so 1080 wide gives 607. In landscape the
        // container takes the full screen and the surface matches its parent.
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int portraitHeight = screenWidth*9/16;
        int currentHeight = ScreenUtils.getScreenHeight(mContext);
        LinearLayout.LayoutParams params;
        RelativeLayout.LayoutParams decodeParams;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            params = new LinearLayout.LayoutParams(screenWidth, portraitHeight);
            video_root.setLayoutParams(params);
            decodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, portraitHeight);
            mSurfaceView.setLayoutParams(decodeParams);
        }else{ // 横屏
            params = new LinearLayout.LayoutParams(screenWidth, currentHeight);
            video_root.setLayoutParams(params);
            decodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(decodeParams);
        }
    }

    /**
     * Ends the capture state: it clears isPhoto, isRecord and isRec, hides the timer and uncovers
     * the surface. Loading then shows the spinner for 2.5 s before the stream restarts.
     */
    private void openPreview() {
        isPhoto = false;
        isRecord = false;
        isRec = false;
        record_time.setVisibility(View.INVISIBLE);
        hideLoad();
        Loading();
    }

    /**
     * Covers the surface with black and shows the given text without a spinner; while mLoadingView
     * is visible, onClick refuses every button.
     */
    private void closePreview(int text) {
        mSurfaceView.setBackground(MyResources.getDrawable(mContext,
                R.color.black));
        mLoadingView.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.GONE);
        video_loading_text.setText(MyResources.getString(mContext, text));
    }

    /**
     * The same cover as closePreview, but with the spinner and the generic loading text; Loading
     * shows it for 2.5 s.
     */
    private void showLoad() {
        mSurfaceView.setBackground(MyResources.getDrawable(mContext,
                R.color.black));
        mLoadingView.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.VISIBLE);
        video_loading_text.setText(MyResources.getString(mContext,
                R.string.video_layout_loading));
    }

    private void hideLoad() {
        mSurfaceView.setBackground(null);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Reattaches the surface and requests the full settings if Main.setInfo does not exist yet. It
     * then starts two threads that run until onPause clears isAlive, restores the screen for the
     * current capture state, and applies a resolution picked in SettingActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isAlive = true;
        mSurfaceView.setKeepScreenOn(true);
        vlcSetSurface(mSurfaceView);
        if (Main.setInfo == null) {
            // Reply code 3 fills in this fresh PreviewSetInfo later.
            Main.setInfo = new PreviewSetInfo();
            mCommandHelper.sendGetAllCurrentSetting();
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // The first round posts 555555 to ask for space and asks for the battery
                    // level; if spaceFree is still 0 after 800 ms, isOk is cleared. Each later
                    // round waits 20 s, asks for space, checks again 5 s later, asks for the
                    // battery after 10 s more and waits another 10 s, about 45 s per round.
                    MyHandler.sendMessage(
                            555555, null,
                            handler);
                    mCommandHelper.sendGetBatteryLevel();

                    sleep(800);
                    if (spaceFree == 0) {
                        isOk = false;
                    }
                    while (isAlive) { // 定时查询剩余容量
                        sleep(20000);
                        mCommandHelper.sendGetSpace("free");
                        try {
                            sleep(5000);
                            if (spaceFree == 0) {
                                isOk = false;
                                MyHandler.sendMessage(
                                        555555,
                                        null, handler);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        sleep(10000);
                        mCommandHelper.sendGetBatteryLevel();
                        sleep(10000);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // When not recording, the first visit after connecting reads the camera's system mode and
        // starts the stream; later visits only send sendResetVF. Either way, Loading restarts
        // playback after 2.5 s.
        if (!isRecording) {
            if (isRec) {
                if (Main.isFirst) {
                    Main.isFirst = false;
                    initUiPreview();
                    startPlay(AppConstant.playUrl());
                }
            } else {
                if (Main.isFirst) {
                    Main.isFirst = false;
                    initUiPreview();
                    startPlay(AppConstant.playUrl());
                }else{
                    mCommandHelper.sendResetVF();
                }
            }
            Loading();

        } else {
            // While recording, either the photo or time-lapse cover is put back, or the live
            // stream and record timer resume. The start button shows stop in every case.
            if (isPhoto) {
                closePreview(R.string.photoing);
                record_time.setVisibility(View.INVISIBLE);
            } else {
                if (isRecord) {
                    closePreview(R.string.recording_time);
                    record_time.setVisibility(View.VISIBLE);
                    getRecordTime();
                } else {
                    record_time.setVisibility(View.VISIBLE);
                    getRecordTime();
                    Loading();
                    startPlay(AppConstant.playUrl());
                }
            }
            start.setImageResource(R.drawable.iv_video_stop);
        }
        // SettingActivity.result is a static hand-over. A value containing "P" is taken as a video
        // resolution, otherwise one containing "M" as a photo size. It is cleared so it is applied
        // only once.
        if (Main.setInfo != null && SettingActivity.result != null) {
            if (SettingActivity.result.contains("P")) {
                Main.setInfo.setVideo_resolution(SettingActivity.result);
            } else if (SettingActivity.result.contains("M")) {
                Main.setInfo.setPhoto_size(SettingActivity.result);
            }
            setResolution();
            refreshPreview();
            SettingActivity.result = null;
        }

        // Watches the static event flags in AppConstant. Any completion flag hides the countdown
        // cover (123321), and a finished video also clears isRec and restarts the viewfinder
        // (666666); all six flags are then reset and 111111 restores the stream. Start flags post
        // 111112, and the self-timer stop posts 111113.
        new Thread() {
            @Override
            public void run() {
                while (isAlive) {
                    if (AppConstant.BURSTCOMPLETE
                            || AppConstant.PHOTOTAKEN
                            || AppConstant.PRECISECONTCOMPLETE
                            || AppConstant.VIDEORECORDCOMPLETE
                            || AppConstant.PHOTOBURSTCOMPLETE
                            || AppConstant.PHOTOAUTOCOMPLETE) {

                        MyHandler.sendMessage(123321, null,
                                handler);
                        if(AppConstant.VIDEORECORDCOMPLETE){
                            isRec = false;
                            MyHandler
                                    .sendMessage(666666,
                                            null, handler);
                        }
                        AppConstant.BURSTCOMPLETE = false;
                        AppConstant.PHOTOTAKEN = false;
                        AppConstant.PRECISECONTCOMPLETE = false;
                        AppConstant.VIDEORECORDCOMPLETE = false;
                        AppConstant.PHOTOBURSTCOMPLETE = false;
                        AppConstant.PHOTOAUTOCOMPLETE = false;
                        MyHandler.sendMessage(
                                111111, "",
                                handler);
                    }

                    if (AppConstant.STARTPHOTOCAPTURE
                            || AppConstant.STARTVIDEORECORD
                            || AppConstant.STARTAUTOPHOTO) {
                        if (AppConstant.STARTVIDEORECORD) {
                            isRec = true;
                        }
                        AppConstant.STARTPHOTOCAPTURE = false;
                        AppConstant.STARTVIDEORECORD = false;
                        AppConstant.STARTAUTOPHOTO = false;
                        MyHandler.sendMessage(
                                111112, "",
                                handler);
                    }

                    if (AppConstant.SELFCAPTURESTOP) {
                        AppConstant.SELFCAPTURESTOP = false;
                        MyHandler.sendMessage(
                                111113, "",
                                handler);
                    }
                }
            }
        }.start();
    }

    /**
     * 根据相机当前的系统模式初始化预览界面
     */
    private void initUiPreview() {
        // Maps the camera's system_mode onto current_mode and isVideoMode: "capture" means photo,
        // "record" means video, and any other value leaves both unchanged. refreshPreview then
        // draws from the stored settings.
        if (Main.setInfo.getSystem_mode().equals("capture")) { // photo
            current_mode = 1;
        } else if (Main.setInfo.getSystem_mode().equals("record")) {
            current_mode = 0;
        }
        if (Main.setInfo.getSystem_mode().equals("capture")) { // photo
            isVideoMode = false;
        } else if (Main.setInfo.getSystem_mode().equals("record")) {
            isVideoMode = true;
        }
        refreshPreview();
    }

    /**
     * Shows the resolution text and derives modeType from Main.setInfo. In video mode the order is
     * time-lapse, then loop, else 1 unless the mode is 7 or 8; in photo mode it is burst, then
     * self-timer, then timed, else 3. It records which setting a time option would change and ends
     * with setResolution.
     */
    private void refreshPreview() {
        if (isVideoMode) {
            if (Main.setInfo.getVideo_resolution() != null) {
                video_resolution_text.setText(Main.setInfo.getVideo_resolution());
            } else {
                video_resolution_text.setText("");
            }
            if (!Main.setInfo.getTimelapse_video().equals("off")) {
                modeType = 2;
            } else if (!Main.setInfo.getLoop_video().equals("off")) {
                modeType = 10;
            } else {
                if (modeType != 7 && modeType != 8) {
                    modeType = 1;
                }
            }
        } else {
            video_resolution_text.setText(Main.setInfo.getPhoto_size());
            if (!Main.setInfo.getBurst_capture_number().equals("off")) {
                modeType = 6;
            } else if (!Main.setInfo.getPrecise_selftime().equals("off")) {
                modeType = 5;
            } else if (!Main.setInfo.getPrecise_cont_time().equals("off")) {
                modeType = 4;
            } else {
                modeType = 3;
            }
        }

        switch (modeType) {
            case 2:
                optionTimeParam = "video_timelapse";
                optionTimeName = MyResources.getString(mContext,
                        R.string.time_timelapse_video);
                break;
            case 4: // 拍照定时模式
                optionTimeParam = "photo_autoShoot";
                optionTimeName = MyResources.getString(mContext,
                        R.string.time_precise_cont_time);
                break;
            case 5: // 拍照自拍模式
                optionTimeParam = "photo_selfTimer";
                optionTimeName = MyResources.getString(mContext,
                        R.string.time_precise_selftime);
                break;
            case 6: // 拍照連拍
                optionTimeParam = "photo_burstRate";
                optionTimeName = MyResources.getString(mContext,
                        R.string.time_burst_capture_number);
                break;
            case 10:
                optionTimeParam = "Loop_Record";
                optionTimeName = MyResources.getString(mContext,
                        R.string.setting_video_loop);
                break;
            default: // 不需要倒计界面开关
                break;
        }

        setResolution();
    }

    /**
     * Posts 222222 to show the spinner, waits 2.5 s on a new thread, then posts 333333, which
     * starts playback and removes the cover.
     */
    private void Loading() {
        new Thread() {
            @Override
            public void run() {
                try {
                    MyHandler.sendMessage(222222, "",
                        handler);
                    sleep(2500);
                    MyHandler.sendMessage(333333,
                            "", handler);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Clearing isAlive ends both onResume threads at their next check. Playback stops, the
     * keep-screen-on flag is dropped and the TCP link is closed.
     */
    @Override
    public void onPause() {
        super.onPause();
        isAlive = false;
        stopPlay();
        mSurfaceView.setKeepScreenOn(false);
        try {
            tcp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases LibVLC and unregisters the receivers registered in onCreate and initSetup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        this.unregisterReceiver(receiver);
        this.unregisterReceiver(wifiSSReceiver);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NetState receiver; // 网络端口断开连接取消监听广播

    /**
     * 网络连接状态接收
     */
    private class NetState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks mobile and Wi‑Fi state directly instead of reading the intent. With a mobile
            // network present, the dialog appears only when both are down; without one, it appears
            // when Wi‑Fi is down. Its OK button kills the whole process.
            ConnectivityManager con = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = con
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (network != null) {
                if (!network.isConnected() && !wifi.isConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setMessage(MyResources.getString(mContext,
                            R.string.camera_connect_stop));
                    builder.setPositiveButton(
                            MyResources.getString(mContext, R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    android.os.Process
                                            .killProcess(android.os.Process.myPid());
                                }
                            }).show();
                }
            } else {
                if (!wifi.isConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    builder.setPositiveButton(
                            MyResources.getString(mContext, R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Rebuilds the layout for the new orientation. initialize rebinds views and listeners and
     * recreates the player, so the surface is attached again and a running mode 4 or 5 countdown
     * is rescheduled. The capture state is then restored with the same branches as onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_preview);
        initialize();
        vlcSetSurface(mSurfaceView);

        if (isPhoto) { // 恢复拍照时的状态
            if (modeType == 4 || modeType == 5) {
                if (recordTimeTask != null) {
                    recordTimeTask.cancel();
                }

                video_loading_text.setText(countdown + "");
                recordTimeTask = new TimerTask() {
                    @Override
                    public void run() {

                        MyHandler.sendMessage(5151,
                                "", handler);
                    }
                };
                if (modeType == 4) {
                    recordTimer.schedule(recordTimeTask, 1500, 1000);

                } else {
                    recordTimer.schedule(recordTimeTask, 500, 1000);
                }
            }
        }
        refreshPreview();
        if (!isRecording) {
            if (isRec) {
                if (Main.isFirst) {
                    Main.isFirst = false;
                    initUiPreview();
                    startPlay(AppConstant.playUrl());
                }
            } else {
                if (Main.isFirst) {
                    Main.isFirst = false;
                    initUiPreview();
                    startPlay(AppConstant.playUrl());
                }else{
                    mCommandHelper.sendResetVF();
                }
            }
            Loading();
        } else {
            if (isPhoto) {
                closePreview(R.string.photoing);
                record_time.setVisibility(View.INVISIBLE);
            } else {
                if (isRecord) {
                    closePreview(R.string.recording_time);
                    record_time.setVisibility(View.VISIBLE);
                    getRecordTime();
                } else {
                    record_time.setVisibility(View.VISIBLE);
                    getRecordTime();
                    Loading();
                    startPlay(AppConstant.playUrl());
                }
            }
            start.setImageResource(R.drawable.iv_video_stop);
        }
    }

    // VLC 播放相关
    private static LibVLC libvlc = null;
    /**
     * Fit modes for changeSurfaceSize, selected by mCurrentSize, which starts at SURFACE_BEST_FIT.
     * The HANDLER_* values are mHandler codes.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    private static final int HANDLER_BUFFER_END = 2;
    private static final int HANDLER_SURFACE_SIZE = 3;
    private static final int HANDLER_BUFFER_START = 4;

    /**
     * Stores the sizes reported by the player and replaces any pending resize message, so only the
     * newest size is applied on the main thread.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width,
                               int visible_height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        mHandler.removeMessages(HANDLER_SURFACE_SIZE);
        mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
    }

    /**
     * Handles the player's buffering and resize codes; code 1 adds arg1 to the progress dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_BUFFER_START:
                    showLoadingUtil();
                    break;
                case HANDLER_BUFFER_END:
                    hideLoadingUtil();
                    break;
                case HANDLER_SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case 1: // 进度增加
                    Log.e("", "ingFrag.getProgress() mHandler = " + (clipProgressDialog.getProgress())+",Max = "+clipProgressDialog.getMax());
                    int addNum = msg.arg1;
                    clipProgressDialog.incrementProgressBy(addNum);
                    break;
            }
        }
    };

    /**
     * Draws the Wi‑Fi strength icon. calculateSignalLevel with 8 levels gives 0–7, mapped in pairs
     * to four icons, so level 5 shows wifi_3. A null BSSID shows no_wifi. Each level is also
     * written to the device log.
     */
    private class WifiSSReceiver extends BroadcastReceiver {
        private WifiManager wifi = null;

        public WifiSSReceiver() {
            wifi = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            changeWifiStatusIcon();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            changeWifiStatusIcon();
        }

        private void changeWifiStatusIcon() {
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info.getBSSID() != null) {
                int level = WifiManager.calculateSignalLevel(
                        info.getRssi(), 8);
                WriteLogToDevice.writeLog("Main", "SS: " + level);
                switch (level) {
                    case 0:
                    case 1:
                        wifi_level.setBackgroundResource(R.drawable.wifi_1);
                        break;
                    case 2:
                    case 3:
                        wifi_level.setBackgroundResource(R.drawable.wifi_2);
                        break;
                    case 4:
                    case 5:
                        wifi_level.setBackgroundResource(R.drawable.wifi_3);
                        break;
                    case 6:
                    case 7:
                        wifi_level.setBackgroundResource(R.drawable.wifi_4);
                        break;
                }
            } else {
                wifi_level.setBackgroundResource(R.drawable.no_wifi);
            }
        }

    }

    /**
     * Computes the view size from the display and the video size. With best fit, a 1920x1080
     * display and a 640x480 video, the display ratio 1.78 exceeds 1.33, so the width becomes
     * 1080*1.33 = 1440 while the height stays 1080. The holder is fixed to the video's own size,
     * and the view gets the computed size.
     */
    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindowManager().getDefaultDisplay().getWidth();
        int dh = getWindowManager().getDefaultDisplay().getHeight();

        double dar = (double) dw / (double) dh;
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (dar < ((double) mVideoWidth / (double) mVideoHeight))
                    dh = (int) (dw / ((double) mVideoWidth / (double) mVideoHeight));
                else
                    dw = (int) (dh * ((double) mVideoWidth / (double) mVideoHeight));
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = (int) (dw / ((double) mVideoWidth / (double) mVideoHeight));
                break;
            case SURFACE_FIT_VERTICAL:
                dw = (int) (dh * ((double) mVideoWidth / (double) mVideoHeight));
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                if (dar < 16.0 / 9.0)
                    dh = (int) (dw / (16.0 / 9.0));
                else
                    dw = (int) (dh * (16.0 / 9.0));
                break;
            case SURFACE_4_3:
                if (dar < 4.0 / 3.0)
                    dh = (int) (dw / (4.0 / 3.0));
                else
                    dw = (int) (dh * (4.0 / 3.0));
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoHeight;
                dw = mVideoWidth;
                break;
        }
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }

    /**
     * Runs all UI updates from camera replies, polling threads, timers, and download and FFmpeg
     * progress, keyed by the code posted with MyHandler or obtainMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 设置返回
                    // A setting reply redraws only while a resolution option is pending.
                    if (setType == 2) {
                        setResolution();
                    }
                    break;
                case 2: // 模式切换返回
                    // A mode reply after a mode selection (setType 1) applies the new mode locally
                    // and then sets setType 3, so the next option list is treated as a time
                    // setting.
                    if (setType == 1) {
                        refreshUiPreview();
                        setType = 3;
                    } else if (setType == 2) {
                        setResolution();
                    }
                    break;
                case 5: // 剩余空间
                    // isOk is reset on every space reply and cleared again below minSize, so
                    // inserting a card or freeing space unlocks capturing.
                    isOk = true;
                    setSdText();
                    if (spaceFree < minSize) {
                        isOk = false;
                        MyToast.makeText(
                                mContext,
                                MyResources.getString(mContext,
                                        R.string.no_storage));
                    }
                    break;
                case 9: { // 打开选项设置界面
                    // Opens DialogActivity with the list from reply code 9. The title and current
                    // value depend on setType: the resolution fields for 2, the time setting and
                    // Main.setInfo's delay text for 3, and empty otherwise. The viewfinder is
                    // stopped first, and the choice returns in onActivityResult.
                    String optionName = "";
                    String optionCurrent;
                    if (setType == 2) {
                        optionName = optionResolutionName;
                        optionCurrent = optionResolutionCurrentName;
                    } else if (setType == 3) {
                        optionName = optionTimeName;
                        optionCurrent = Main.setInfo.getDelay_text();
                    } else {
                        optionCurrent = "";
                    }
                    mCommandHelper.sendStopVF();
                    Intent optionIntent = new Intent(mContext, DialogActivity.class);
                    optionIntent.putExtra(AppConstant.OPTION_NAME_KEY, optionName);
                    optionIntent.putExtra(AppConstant.OPTION_CURRENT_KEY, optionCurrent);
                    optionIntent.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
                    startActivityForResult(optionIntent, 1);
                    break;
                }
                case 13: // 电池电量
                    // Battery levels 2 to 5 map to four icons, with a low-power toast at 2; any
                    // other level leaves the icon unchanged.
                    if (isAdapter) { // 充电中
                        power.setImageResource(R.drawable.battery_charging);
                    } else { // 电池供电
                        if (batteryLevel == 2) {
                            power.setImageResource(R.drawable.battery_0);
                            MyToast.makeText(mContext, MyResources.getString(
                                    mContext, R.string.low_power));
                        } else if (batteryLevel == 3) {
                            power.setImageResource(R.drawable.battery_1);
                        } else if (batteryLevel == 4) {
                            power.setImageResource(R.drawable.battery_2);
                        } else if (batteryLevel == 5) {
                            power.setImageResource(R.drawable.battery_3);
                        }
                    }
                    break;
                // Cancel from either dialog resets the viewfinder and restarts playback.
                case CANCEL_VIDEO_DOWNLOAD_SUCCESS: // 取消下载或处理
                    mCommandHelper.sendResetVF();
                    clipProgressDialog.dismiss();
                    startPlay(AppConstant.playUrl());
                    break;
                case DOWNLOAD_VIDEO_PROGRESS_NOTIFY: // 视频处理进度
                    WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity",
                            "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = " + msg.arg1);
                    clipProgressDialog.setProgress(msg.arg1);
                    break;
                // When transcoding finishes, mode 7 opens MediaPreviewActivity with the downloaded
                // name and outPath. Mode 8 opens VideoNewCutActivity with the duration in ms, so
                // 45 s recorded gives 45000.
                case 100: { // 视频处理完成
                    clipProgressDialog.dismiss();
                    Intent intent = new Intent();
                    if (modeType == 7) {
                        mCommandHelper.sendStopVF();
                        intent.setClass(mContext, MediaPreviewActivity.class);
                        intent.putExtra("file_name", fileName);
                        intent.putExtra("path", outPath);
                    } else if (modeType == 8) {
                        mCommandHelper.sendStopVF();
                        intent.setClass(mContext, VideoNewCutActivity.class);
                        intent.putExtra("file_path", fileName);
                        intent.putExtra("path", outPath);
                        intent.putExtra("file_duration", Long.parseLong((recordingTime * 1000) + ""));
                    }
                    startActivity(intent);
                    break;
                }
                case 200: // 下载进度
                    // Download progress in percent. Reaching the dialog's max of 100 swaps in the
                    // processing dialog and starts FFmpeg, re-encoding with libx264 for mode 7 and
                    // copying the video stream for mode 8.
                    Log.e("", "ingFrag.getProgress() = " + (clipProgressDialog.getProgress())+",Max = "+clipProgressDialog.getMax());
                    clipProgressDialog.setProgress(msg.arg1);
                    if (clipProgressDialog.getProgress() == clipProgressDialog.getMax()) {
                        clipProgressDialog.dismiss();
                        showProgressDialog(R.string.video_deal_processing);
                        if (modeType == 7) {
                            videoCompress(downloadingFilename, "libx264");
                        } else if (modeType == 8) {
                            videoCompress(downloadingFilename, "copy");
                        }
                    }
                    break;
                case 513: // 录制时间
                    // A record-time reply resets the display and starts another polling thread.
                    record_time.setText("00:00:00");
                    getRecordTime();
                    break;
                case 514: { // 拍摄文件地址
                    // In modes 7 and 8 the reported file path becomes a download URL: the
                    // AppConstant head is swapped and backslashes become slashes. The user is then
                    // asked whether to edit the clip.
                    Toast.makeText(mContext,
                            MyResources.getString(mContext, R.string.please_wait), Toast.LENGTH_SHORT).show();
                    if (modeType == 7
                            || modeType == 8) {
                        String fileStr = ((String) msg.obj).replace(
                                AppConstant.FileUrlHeadA12,
                                AppConstant.urlHeadA12()).replace("\\", "/");
                        start.setImageResource(R.drawable.iv_video_start);
                        showConfirmDialog(fileStr);
                    }
                    break;
                }
                case 515: // 录制时长
                    // Besides updating the timer, this ends short recordings on its own. Mode 7
                    // stops once recordingTime passes 9 (at 10 s), and mode 8 once it passes 119
                    // (at 120 s).
                    showRecordTime();
                    if (modeType == 7) {
                        if (recordingTime > 9) {
                            isRecording = false;
                            mCommandHelper.sendStopRecord();
                            record_time.setVisibility(View.INVISIBLE);
                        }
                    } else if (modeType == 8) {
                        if (recordingTime > 119) {
                            isRecording = false;
                            mCommandHelper.sendStopRecord();
                            record_time.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 1025: { // 缩略图
                    // COMPLETEFILEPATH decides the decoder: a jpg goes through BitmapFactory, and
                    // an MP4 thumbnail through the H.264 IDR decoder. An empty buffer keeps the
                    // previous bitmap.
                    String completePath = AppConstant.COMPLETEFILEPATH;
                    if (completePath.endsWith("jpg")) {
                        if (thumbByte.length != 0) {
                            thumbBitmap = BitmapFactory.decodeByteArray(thumbByte, 0, thumbByte.length);
                        }
                    } else if (completePath.endsWith("MP4") && thumbByte.length != 0) {
                        thumbBitmap = H264Decoder.getInstance().decodeIDR2Bitmap(thumbByte, thumbByte.length);
                    }
                    image_list.setImageBitmap(thumbBitmap);
                    break;
                }
                case 5151: // 定时拍照倒计时
                    // One countdown tick shows the current value and then decrements it. Mode 5
                    // hides the cover and cancels the task on the tick that starts below zero, so
                    // starting from 2 the ticks show 2, 1, 0, and the fourth closes it. Mode 4
                    // reloads from photo_autoShoot after the tick showing 0, so "3s" repeats 3, 2,
                    // 1, 0, 3 and so on.
                    video_loading_text.setText(countdown + "");
                    if (modeType == 5) {
                        if (countdown-- < 0) {
                            mLoadingView.setVisibility(View.GONE);
                            recordTimeTask.cancel();
                        }
                    } else {
                        if (countdown-- == 0) {
                            if (!Main.setInfo.getPrecise_cont_time().equals(
                                    "off")) {
                                String temp = Main.setInfo.getPrecise_cont_time();
                                countdown = Integer.valueOf(temp.contains("s") ? (temp
                                        .substring(0, temp.length() - 1)) : temp);
                            }
                        }
                    }
                    break;
                case 111111: // 拍摄完成
                    // Capture finished: the stream restarts, the start icon returns and the
                    // capture flags are cleared.
                    startPlay(AppConstant.playUrl());
                    start.setImageResource(R.drawable.iv_video_start);
                    isRecording = false;
                    openPreview();
                    break;
                case 111112: // 开始录制
                    // Recording started: the timer is shown and polled only when isRec says the
                    // camera itself is recording.
                    isRecording = true;
                    start.setImageResource(R.drawable.iv_video_stop);
                    if (isRec) {
                        record_time.setVisibility(View.VISIBLE);
                        getRecordTime();
                    }
                    break;
                case 111113: // 自拍摄影结束
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.time_photo_stop));
                    start.setImageResource(R.drawable.iv_video_start);
                    isRecording = false;
                    openPreview();
                    break;
                case 123321:
                    mLoadingView.setVisibility(View.GONE);
                    if (recordTimeTask != null) {
                        recordTimeTask.cancel();
                    }
                    break;
                case 222222:
                    showLoad();
                    break;
                case 333333:
                    Log.e("", "mMediaPlayer playMRL");
                    startPlay(AppConstant.playUrl());
                    hideLoad();
                    break;
                case 555555: // 请求相机剩余空间
                    // Acts only while the screen is in front: it asks for free space when isOk
                    // holds, and otherwise warns about the card.
                    Log.e("", "isOkisOkisOkisOkisOk:" + isOk);
                    if (!isAlive) {
                        return;
                    }
                    if (isOk) {
                        mCommandHelper.sendGetSpace("free");
                    } else {
                        // 无sd卡
                        showToast(MyResources.getString(mContext,
                                R.string.no_sdcard));
                    }
                    break;
                case 666666: // 录像结束
                    // Video finished: unless another capture is active, the stream restarts after
                    // 2.5 s, and the viewfinder is stopped, reset and force-reset in that order.
                    if (isAlive && !isRec && !isPhoto) {
                        Loading();

                        mCommandHelper.sendStopVF();
                        mCommandHelper.sendResetVF();
                        mCommandHelper.sendForceResetVF();
                    }
                    break;
                case 777777:
                    MyToast.makeText(mContext, MyResources.getString(mContext,
                            R.string.fail_get_pic));
                    break;
            }
        }
    };

    /**
     * 返回键弹出断开连接确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the disconnect dialog. false is returned for every key, and super is not
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog();
        }
        return false;
    }

    /**
     * 断开与相机的连接
     */
    private void showConfirmDialog() {
        // OK ends the camera session, opens UploadActivity and finishes this screen; cancel only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(MyResources.getString(mContext,
                R.string.stop_camera_connect));
        builder.setPositiveButton(
                MyResources.getString(mContext, R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCommandHelper.stopSession();
                        Intent it = new Intent(mContext, UploadActivity.class);
                        startActivity(it);
                        finish();
                    }
                });
        builder.setNegativeButton(
                MyResources.getString(mContext, R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * 确认后下载视频进行编辑
     */
    private void showConfirmDialog(final String url) {
        // On yes, the player and viewfinder are stopped and the code pauses 200 ms. Any earlier
        // download is cancelled, and a new DownloadFileFromURL fetches url.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.hint_edit);
        builder.setMessage(R.string.msg_start_edit);
        builder.setPositiveButton(R.string.setting_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mediaPlayer.stop();
                        mCommandHelper.sendStopVF();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (downloadFileFromURL != null) {
                            downloadFileFromURL.cancle();
                            downloadFileFromURL = null;
                        }
                        downloadFileFromURL = new DownloadFileFromURL();
                        downloadFileFromURL.execute(url);
                    }
                });

        builder.setNegativeButton(R.string.setting_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Downloads one recorded clip into the ObreNix folder under DCIM on the card, reporting
     * percent progress to handler code 200, which starts the transcode at 100.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @SuppressWarnings("static-access")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the horizontal download bar, whose cancel button sets isCancelled.
            showProgressDialog(R.string.dialog_downloading_single);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // The file name is the last path segment of the URL. The length comes from a first
            // connection that is closed at once, and the data is read from a second stream in 1 KB
            // chunks until end of stream or isCancelled. Percent is total*100/length, so 5,000,000
            // of 10,000,000 bytes gives 50. The saved file goes to the media scanner, and an
            // exception is logged and the same "success" string returned.
            int count;
            fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
            downloadingFilename = "/mnt/sdcard/DCIM/ObreNix/" + fileName;
            isCancelled = false;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                conection.getInputStream().close();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream(downloadingFilename);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1 && !isCancelled) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{downloadingFilename}, null, null);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return "success";
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return "success";
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and forwards the percent as arg1 of code 200.
            Message msg = Message.obtain();
            msg.what = 200;
            msg.arg1 = Integer.parseInt(progress[0]);
            handler.sendMessage(msg);
        }

        /**
         * Marks the task finished through the shared isCancelled flag; the result string is not
         * read.
         */
        @Override
        protected void onPostExecute(String file_url) {
            isCancelled = true;
        }

        /**
         * Raises the flag that the read loop checks, then cancels the AsyncTask unless it is
         * already cancelled.
         */
        public void cancle() {
            isCancelled = true;
            if (!isCancelled()) {
                cancel(true);
            }
        }
    } // 下载file的任务

    /**
     * Shared by the download task and the download dialog's cancel button; doInBackground sets it
     * to false at the start.
     */
    private boolean isCancelled;

    /**
     * Replaces clipProgressDialog with a non-cancelable dialog whose look depends on the title: a
     * spinner for deleting, or a 0–100 bar with a cancel button for downloading and for
     * processing. Cancelling a download sets isCancelled; cancelling processing sets
     * isDealCancelled and kills FFmpeg job "0". Both post 88.
     */
    @SuppressWarnings("deprecation")
    public void showProgressDialog(int title) {
        clipProgressDialog = new ProgressDialog(this);
        clipProgressDialog.setCancelable(false);
        clipProgressDialog.setTitle(title);
        if (title == R.string.dialog_deleting) {
            clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else if (title == R.string.dialog_downloading_single) {
            clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            clipProgressDialog.setProgress(0);
            clipProgressDialog.setMax(100);
            clipProgressDialog.setButton(
                    getResources().getString(R.string.gallery_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCancelled = true;
                            handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS,
                                    0, 0, null).sendToTarget();
                        }
                    });
        } else if (title == R.string.video_deal_processing) {
            clipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            clipProgressDialog.setProgress(0);
            clipProgressDialog.setMax(100);
            clipProgressDialog.setButton(
                    getResources().getString(R.string.gallery_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isDealCancelled = true;
                            UtilityAdapter.FFmpegKill("0");
                            handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS,
                                    0, 0, null).sendToTarget();
                        }
                    });
        }
        clipProgressDialog.show();
    }

    /**
     * Name of the clip being downloaded; handler case 100 passes it to the editor screens.
     */
    String fileName = null;
    private ProgressDialog clipProgressDialog;
    DownloadFileFromURL downloadFileFromURL;

    /**
     * isDeal is true while FFmpeg job "0" runs, isDealCancelled stops the progress thread without
     * posting completion, and dealLenMax is the input duration in ms.
     */
    boolean isDeal, isDealCancelled;
    int dealLenMax;

    private void videoCompress(String filename, String vcodec) { // 用ffmpeg转码压缩视频
        // Reads the duration from FFmpegVideoGetInfo's JSON, then starts FFmpeg job "0" to write a
        // 640x352, 16:9 file with 44.1 kHz stereo AAC at 96 kb/s to outPath. A thread polls every
        // 200 ms, computing progress as transTime/dealLenMax*100, so 6250 against a 12.5 s clip
        // (12500) gives 50. When the job stops without a cancel, code 100 opens the editor.
        isDeal = true;
        isDealCancelled = false;

        String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(filename);
        float duration = 0;
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(videoInfo)
                    .nextValue();
            String durationText = jsonObject.getString("duration");
            duration = Float.valueOf(durationText);
            dealLenMax = (int) (duration * 1000);
        } catch (JSONException e) {
        }

        cmd = "ffmpeg -i " + filename
                + " -strict -2 -vcodec "
                + vcodec
                + " -preset ultrafast "
                + "-crf 24 "
                + "-acodec aac "
                + "-ar 44100 "
                + "-ac 2 "
                + "-b:a 96k "
                + "-s 640x352 "
                + "-aspect 16:9 "
                + outPath;
        UtilityAdapter.FFmpegRun("0", cmd);
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (isDeal && !isDealCancelled) {
                    float transTime = (float) UtilityAdapter
                            .FFmpegVideoGetTransTime(0);
                    int progress = (int) (transTime / dealLenMax * 100);
                    handler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, progress, 0).sendToTarget();
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isDeal = UtilityAdapter.FFmpegIsRunning("0");
                }
                if (!isDealCancelled) {
                    handler.obtainMessage(100, 0, 0).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * VLC 事件处理
     */
    private Handler mVlcHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Reads the event code from the message's data bundle. 260 posts a buffer-end message
            // to mHandler after dropping any pending one; 259 and other codes are ignored.
            if (msg == null || msg.getData() == null) {
                return;
            }
            switch (msg.getData().getInt("event")) {
                case 259:
                    break;
                case 260:
                    mHandler.removeMessages(HANDLER_BUFFER_END);
                    mHandler.sendEmptyMessage(HANDLER_BUFFER_END);
                    break;
            }
        }
    };

    protected void startPlay(String uri){
        // Stops any current playback, then returns if libvlc is gone. Otherwise it plays the URI
        // with 300 ms file and network caching and hardware decoding off, building a new Media for
        // the same player on each call.
        Log.e("", "vlc startPlay uri:" + uri);
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if (libvlc == null) {
            return;
        }
        Uri mURI = Uri.parse(uri);
        // Create a new media object
        Media media = new Media(libvlc, mURI);
        media.addOption(":file-caching=" + 300);
        media.addOption(":network-caching=" + 300);
        media.setHWDecoderEnabled(false, false); // 关闭硬解
        mediaPlayer.setMedia(media);
        mediaPlayer.play();
    }

    /**
     * False while no player exists, so callers can use it before initPreview.
     */
    protected boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    protected void stopPlay(){
        Log.e("", "vlc stopPlay");
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
    }

    /**
     * The listener holds the activity through a WeakReference, so the static player does not keep
     * a finished activity alive.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(
            this);

    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<PreviewActivity> mOwner;

        public MyPlayerListener(PreviewActivity activity) {
            mOwner = new WeakReference<PreviewActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // On EndReached the stream is pulled again from AppConstant.playUrl(); other events
            // are only logged. A collected owner ends the handling.
            PreviewActivity owner = mOwner.get();
            Log.e("","vlc onEvent type:" +event.type);
            if (event.type == MediaPlayer.Event.EndReached) { // 播放结束后重新拉流
                if (owner == null) {
                    return;
                }
                if (owner.isPlaying()) {
                    owner.stopPlay();
                }
                owner.startPlay(AppConstant.playUrl());
            }
        }
    }

    /**
     * Does nothing when libvlc is null. Otherwise it stops playback, removes this callback and the
     * views from the video output, then releases libvlc and sets it to null, which makes startPlay
     * return early until initPreview creates a new one.
     */
    private void releasePlayer() {
        if (libvlc == null){
            return;
        }
        stopPlay();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libvlc.release();
        libvlc = null;
    }

    /**
     * Detaches any earlier views before attaching the given surface, so it can be called again
     * after a rebuild. The output window gets the screen width and a 16:9 height, so 1080 gives
     * 1080x607.
     */
    public void vlcSetSurface(SurfaceView mSurfaceView) {
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.detachViews();
        vout.setVideoView(mSurfaceView);
        vout.addCallback(this);
        vout.attachViews();
        vout.setWindowSize(ScreenUtils.getScreenWidth(mContext),ScreenUtils.getScreenWidth(mContext)*9/16);
    }

    /**
     * Surface events need no handling here; vlcSetSurface attaches the view.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Runs only when GlobalApp.isOpenMsgUpload is set. It maps modeType to an operation code: 1
     * and 3 to 101, 6 to 102, 5 to 103, 4 to 104, 2 to 202, 10 to 203, 7 and 8 to 204, anything
     * else to 0. It then appends a record with the current time, the photo size for modes 3–6 or
     * the video resolution otherwise, and position "0,0" to Main.upMsgC, creating the list when it
     * is null.
     */
    private void collectOperation() {
        if (!GlobalApp.isOpenMsgUpload) {
            return;
        }
        int opModeType = 0;
        switch (modeType) {
            case 1:
                opModeType = 101;
                break;
            case 2:
                opModeType = 202;
                break;
            case 10:
                opModeType = 203;
                break;
            case 3:
                opModeType = 101;
                break;
            case 6:
                opModeType = 102;
                break;
            case 4:
                opModeType = 104;
                break;
            case 5:
                opModeType = 103;
                break;
            case 7:
            case 8:
                opModeType = 204;
                break;
        }
        UploadOperationCollect upOper = new UploadOperationCollect();
        upOper.setUseTime(getCurrentTime());
        upOper.setOperType(opModeType);
        if (modeType == 3
                || modeType == 4
                || modeType == 5
                || modeType == 6) {
            upOper.setPicSize(Main.setInfo.getPhoto_size());
        } else {
            upOper.setPicSize(Main.setInfo.getVideo_resolution());
        }
        upOper.setPositionGPS("0,0");
        List<UploadOperationCollect> upOperationC = Main.upMsgC.getUpOperationC();
        if (upOperationC == null) {
            upOperationC = new ArrayList<UploadOperationCollect>();
        }
        upOperationC.add(upOper);
        Main.upMsgC.setUpOperationC(upOperationC);
    }

    /**
     * Pattern for the time stamp of each collected operation; hh is the 1–12 hour field.
     */
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    private String getCurrentTime() {
        return sDateFormat.format(new Date());
    }
}
