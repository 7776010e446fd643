package com.obrenix.app.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;

/**
 * The app's own texts that the SunPlus settings show: the time-lapse modes, the off/on pairs of
 * slow motion and upside down, and the app version. Read from the resources by initBaseResource.
 */
public class BaseResource {

    private static BaseResource instance;

    /** [0] video, [1] still. */
    private String[] timeLapseMode = new String[2];
    /** [0] off, [1] on: index = the camera's value. */
    private String[] slowMotionUIString = new String[2];
    private String[] upsideUIString = new String[2];
    private String appVersion = "";

    public static synchronized BaseResource getInstance() {
        if (instance == null) {
            instance = new BaseResource();
        }
        return instance;
    }

    public void initBaseResource() {
        Context context = GlobalApp.getInstance();
        String off = context.getString(R.string.off);
        String on = context.getString(R.string.on);
        timeLapseMode = new String[]{context.getString(R.string.mode_video), context.getString(R.string.mode_photo)};
        slowMotionUIString = new String[]{off, on};
        upsideUIString = new String[]{off, on};
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
    }

    public String[] getTimeLapseMode() {
        return timeLapseMode;
    }

    public String getAPPVersion() {
        return appVersion;
    }

    public String[] getSlowMotionUIString() {
        return slowMotionUIString;
    }

    public String[] getUpsideUIString() {
        return upsideUIString;
    }
}
