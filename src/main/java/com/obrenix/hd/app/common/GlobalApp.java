package com.obrenix.hd.app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obrenix.app.R;
import com.obrenix.hd.app.v5.util.AppConstant;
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

    /** Phone-side folder of the FFmpeg output, and the suffix of its files. */
    public static String Cpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/ObreNix";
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

    /** UN camera state: 1 video ready, 2 photo ready, 3 recording, 4 timed photo running. */
    public static int curStatus;
    public static int curVideoMode;
    public static int curPhotoMode;
    public static float sdFree;

    /** The camera's files, as the file screens list them. */
    public static List<FileEntity> filesList = new ArrayList<FileEntity>();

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
        SharedPreferences colors = getSharedPreferences(AppConstant.APPBGCOLOR, MODE_PRIVATE);
        BgColor = colors.getInt(AppConstant.APPBGKEY, BgColor);
        BgColorLight = colors.getInt(AppConstant.APPBGKEYLIGHT, BgColorLight);
        new File(Cpath).mkdirs();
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
