package com.obrenix.hd.app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.rp.rptool.util.RPIOCtrlDefs;
import com.tortetec.util.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: the state the camera screens share, the screens to end on exit, and the
 * app colour.
 */
public class GlobalApp extends Application {

    private static GlobalApp instance;

    /** Phone-side folder of the FFmpeg output (set when the app starts), and the suffix of its files. */
    public static String Cpath;
    public static String fileAddMP4 = ".mp4";
    public static String IMAGE_CACHE = AppConstant.IMAGE_CACHE;

    /** SSID of the camera network the session runs on. */
    public static String CAMERA_FILTER;
    /** The phone's address on the camera network (thumbnail link of t5 cameras). */
    public static String WiFiIP;
    /** Last `app_status` the Amba camera reported ("vf", "idle", "record", ...). */
    public static String app_status = "";

    /** True when the Amba camera speaks the A12 keys (`sys_mode`). */
    public static boolean isNotV5;
    /** Usage records are collected and sent. */
    public static boolean isOpenMsgUpload = true;
    /** Main is in front: a UN camera reply may open its screen. */
    public static boolean isConnectMsg;
    public static boolean isFormatSd;

    /** Set by the UN camera's replies; worker threads wait on them. */
    public static volatile boolean isRefresh;
    public static volatile boolean isSetValue;
    public static volatile boolean isAliveRefresh;

    /** UN camera state: 1 video ready, 2 photo ready, 3 recording, 4 timed photo running. The screen opens on video. */
    public static int curStatus = 1;
    public static int curVideoMode;
    public static int curPhotoMode;
    public static float sdFree;

    /** The camera's files, as the file screens list them. */
    public static List<FileEntity> filesList = new ArrayList<FileEntity>();

    /** UN camera: its settings (last 41013 reply) and the last page of its file list (40998). */
    public static RPIOCtrlDefs.AW_cdr_net_config configs = new RPIOCtrlDefs.AW_cdr_net_config();
    public static RPIOCtrlDefs.AW_cdr_get_file_list files;
    /** UN camera burst icons for 3, 5 and 10 shots, indexed by photo_shot - 1: mode dialog and status bar. */
    public static int[] burstModeDisableStatus = {R.drawable.click_photo_burst3_disable, R.drawable.click_photo_burst5_disable, R.drawable.click_photo_burst10_disable};
    public static int[] burstModeStatus = {R.drawable.burst_3_active, R.drawable.burst_5_active, R.drawable.burst_10_active};
    public static int[] burstDisableStatus = {R.drawable.photo_mode_burst_3_disabled, R.drawable.photo_mode_burst_5_photo_disabled, R.drawable.photo_mode_burst_10_photo_disabled};
    public static int[] burstStatus = {R.drawable.photo_mode_burst_3_active, R.drawable.photo_mode_burst_5_photo_active, R.drawable.photo_mode_burst_10_photo_active};
    /** UN camera photo and video size names, indexed by photo_quality and record_quality. */
    public static String[] PhotoQualityOptions = new String[0];
    public static String[] RecordQualityOptions = new String[0];

    /** App colours: the background colour ids, their light twins and their names. */
    public static List<Integer> ListBg = Arrays.asList(R.color.black, R.color.bg_blue, R.color.bg_green, R.color.bg_red);
    public static List<Integer> ListBgLight = Arrays.asList(R.color.black_light, R.color.bg_blue_light, R.color.bg_green_light, R.color.bg_red_light);
    public static List<String> ListBgName = new ArrayList<String>();
    public static int BgColor = R.color.black;
    public static int BgColorLight = R.color.black_light;

    private static final List<Activity> eventActivities = new LinkedList<Activity>();

    private final List<Activity> activities = new LinkedList<Activity>();
    private Context appContext;
    private Activity currentApp;

    public static GlobalApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        ListBgName = Arrays.asList(getResources().getStringArray(R.array.app_colors));
        PhotoQualityOptions = getResources().getStringArray(R.array.setting_photo_size);
        RecordQualityOptions = getResources().getStringArray(R.array.setting_video_size);
        SharedPreferences colors = getSharedPreferences(AppConstant.APPBGCOLOR, MODE_PRIVATE);
        BgColor = colors.getInt(AppConstant.APPBGKEY, BgColor);
        BgColorLight = colors.getInt(AppConstant.APPBGKEYLIGHT, BgColorLight);
        Cpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix";
        new File(Cpath, "THUMB").mkdirs();
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setCurrentApp(Activity activity) {
        currentApp = activity;
    }

    public Activity getCurrentApp() {
        return currentApp;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Ends every screen registered with addActivity. */
    public synchronized void exit() {
        finishAll(activities);
    }

    /** The camera's file list is stale (after a format). */
    public void resetFileList() {
        filesList.clear();
    }

    /** Registers a screen of the camera session. */
    public static void addEventActivity(Activity activity) {
        synchronized (eventActivities) {
            if (!eventActivities.contains(activity)) {
                eventActivities.add(activity);
            }
        }
    }

    /** Ends the camera session's screens; called from worker threads too. */
    public static void removeEventActivity() {
        synchronized (eventActivities) {
            finishAll(eventActivities);
        }
    }

    private static void finishAll(List<Activity> list) {
        for (final Activity activity : list) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
        list.clear();
    }
}
