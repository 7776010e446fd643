/*
 * Shared app constants: request codes, intent and preference keys, volatile status flags shared
 * between threads, and folder paths and URLs on the camera and the phone.
 */
package com.obrenix.hd.app.v5.util;

import com.obrenix.app.R;

public class AppConstant {

    public static int TEXT_COLOR_DEFAULT = R.color.white;
    public static int TEXT_COLOR_SELECT = R.color.orange;
    public static int SELECT_MODE_CODE = 100, SELECT_OPTION_CODE = 200;
    public static int WIFI_SET_CODE = 300;


    public static String APPVersion = "V1.0";


    /**
     * Marked volatile so a write made on one thread is seen by reads on others; all start false.
     */
    public static volatile boolean VIDEORECORDCOMPLETE, BURSTCOMPLETE, PHOTOAUTOCOMPLETE,
            PHOTOBURSTCOMPLETE,
            PRECISECONTCOMPLETE, PHOTOTAKEN, STARTVIDEORECORD, STARTAUTOPHOTO, STARTPHOTOCAPTURE, SELFCAPTURESTOP;

    /**
     * Preferences file name; WifiSettingActivity stores the new ssid and pwd in it.
     */
    public static String CAMERAINFO = "camera_info";
    public static String OPTION_KEY = "option_key";
    public static String OPTION_COLOR_KEY = "option_color_key";
    public static String OPTION_CURRENT_KEY = "option_current_key";
    public static String OPTION_NAME_KEY = "option_name_key";
    public static String SET_OPTION_KEY = "set_option_key";
    public static String MODE_KEY = "mode_key";
    public static String OPTION_INDEX = "option_index";
    /**
     * Intent extra with the current SSID, which WifiSettingActivity reads to fill its name field.
     */
    public static String WIFI_NAME_KEY = "wifi_name_key";
    public static String WIFI_PWD_KEY = "wifi_pwd_key";

    /** The Amba camera's address: setting obrenix.amba, read on each use. */
    public static String ambaHost() {
        return System.getProperty("obrenix.amba", "192.168.42.1");
    }

    public static String urlHead() {
        return "http://" + ambaHost() + "/DCIM/";
    }
    public static String urlHeadA12() {
        return "http://" + ambaHost() + "/SD/AMBA/";
    }

    public static String FileHead = "/tmp/fuse_d/DCIM/";
    public static String FileDirectory = "/tmp/fuse_d/DCIM/";
    public static String FileHeadA12 = "/tmp/SD0/AMBA/";
    public static String FileDirectoryA12 = "/tmp/SD0/AMBA/";
    public static String FileUrlHeadA12 = "C:\\AMBA";

    public static String KB = "K", MB = "M";
    public static String playUrl() {
        return "rtsp://" + ambaHost() + "/live";
    }


    public static String APPBGKEY = "appbgkey";
    public static String APPBGCOLOR = "appbgcolor";

    public static String APPBGKEYLIGHT = "appbgkeylight";

    public static String COMPLETEFILEPATH;
    public static String IMAGE_CACHE = "image_cache";

    /**
     * Folder where ImageDownloadTask writes thumbnails; it already ends in a slash, so adding "/"
     * plus a name gives a doubled separator, which File accepts.
     */
    public static final String thumbPath = "/mnt/sdcard/DCIM/ObreNix/THUMB/";


    /**
     * Non-static inner classes used only to group compile-time constants.
     */
    public class NetworkConstant {
        public static final String savePath = "/mnt/sdcard/DCIM/ObreNix/";
    }

    public class DownloadServiceConstant {
        public final static String downOverAction = "down_over_action";
    }

    public class LocalActivityConstant {
        public final static String update_action = "updateUI";
        public final static String update_action_finish = "updateUIFinish";
    }

}
