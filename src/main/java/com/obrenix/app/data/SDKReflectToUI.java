package com.obrenix.app.data;

import com.obrenix.app.controller.sdkApi.CameraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables from the SunPlus camera's setting values to the texts the settings list shows. Types:
 * 0 burst, 1 white balance, 2 light frequency, 3 date stamp, 4 image size (text), 5 video size
 * (text), 6 capture delay (ms), 8 time-lapse interval (s), 9 time-lapse duration (min),
 * 10 slow motion, 11 upside down. A value without an entry shows as "Undefined".
 */
public class SDKReflectToUI {

    public static final String UNDEFINED = "Undefined";

    private static SDKReflectToUI instance;

    private final Map<Integer, Map<Integer, String>> valueTables = new HashMap<Integer, Map<Integer, String>>();
    private final Map<Integer, Map<String, String>> textTables = new HashMap<Integer, Map<String, String>>();

    /** Replaces the tables with a new, empty set (filled by initSDKReflectToUI). */
    public static synchronized void createSDKReflectToUI() {
        instance = new SDKReflectToUI();
    }

    public static synchronized SDKReflectToUI getInstance() {
        if (instance == null) {
            instance = new SDKReflectToUI();
        }
        return instance;
    }

    /** Fills the tables; the image sizes are those of the connected camera. */
    public synchronized void initSDKReflectToUI() {
        BaseResource base = BaseResource.getInstance();
        String off = base.getSlowMotionUIString()[0];

        valueTables.clear();
        textTables.clear();
        values(0, 1, off, 3, "3", 5, "5", 10, "10");
        values(1, 1, "Auto", 2, "Daylight", 3, "Cloudy", 4, "Fluorescent", 5, "Tungsten");
        values(2, 1, "50Hz", 2, "60Hz");
        values(3, 1, off, 2, "Date", 3, "Date & time");
        values(6, 0, off, 2000, "2s", 5000, "5s", 10000, "10s");
        values(8, 0, off, 1, "1 Sec", 2, "2 Sec", 5, "5 Sec", 10, "10 Sec", 30, "30 Sec", 60, "1 Min");
        values(9, 5, "5 Min", 10, "10 Min", 15, "15 Min", 20, "20 Min", 30, "30 Min", 60, "60 Min", 0xFFFF, "Unlimited");
        values(10, 0, base.getSlowMotionUIString()[0], 1, base.getSlowMotionUIString()[1]);
        values(11, 0, base.getUpsideUIString()[0], 1, base.getUpsideUIString()[1]);

        // Image size: megapixels and the camera's size, "12M(4000x3000)"; under 1 MP "VGA(640x480)".
        Map<String, String> imageSizes = new LinkedHashMap<String, String>();
        List<String> sizes = CameraProperties.getInstance().getSupportedImageSizes();
        List<Integer> megapixels = CameraProperties.getInstance().getConvertSupportedImageSizes();
        for (int i = 0; i < sizes.size(); i++) {
            int mp = megapixels.get(i);
            imageSizes.put(sizes.get(i), (mp == 0 ? "VGA" : mp + "M") + "(" + sizes.get(i) + ")");
        }
        textTables.put(4, imageSizes);

        Map<String, String> videoSizes = new LinkedHashMap<String, String>();
        videoSizes.put("3840x2160 25", "4K 25fps");
        videoSizes.put("3840x2160 15", "4K 15fps");
        videoSizes.put("2704x1524 30", "2.7K 30fps");
        videoSizes.put("1920x1440 30", "1440P 30fps");
        videoSizes.put("1920x1080 60", "1080P 60fps");
        videoSizes.put("1920x1080 30", "1080P 30fps");
        videoSizes.put("1280x720 120", "720P 120fps");
        videoSizes.put("1280x720 60", "720P 60fps");
        videoSizes.put("1280x720 30", "720P 30fps");
        videoSizes.put("640x360 240", "360P 240fps");
        textTables.put(5, videoSizes);
    }

    /** pairs: value, text, value, text, ... */
    private void values(int type, Object... pairs) {
        Map<Integer, String> table = new LinkedHashMap<Integer, String>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            table.put((Integer) pairs[i], (String) pairs[i + 1]);
        }
        valueTables.put(type, table);
    }

    public synchronized UIInfo getReflectUIInfo(int type, int value) {
        Map<Integer, String> table = valueTables.get(type);
        String text = table == null ? null : table.get(value);
        return new UIInfo(text == null ? UNDEFINED : text);
    }

    public synchronized UIInfo getReflectUIInfo(int type, String value) {
        Map<String, String> table = textTables.get(type);
        String text = table == null ? null : table.get(value);
        return new UIInfo(text == null ? UNDEFINED : text);
    }

    /** The table of a number type (value to text), for the reverse tables. */
    synchronized Map<Integer, String> getValueTable(int type) {
        Map<Integer, String> table = valueTables.get(type);
        return table == null ? new HashMap<Integer, String>() : new LinkedHashMap<Integer, String>(table);
    }

    /** The table of a text type (camera text to shown text), for the reverse tables. */
    synchronized Map<String, String> getTextTable(int type) {
        Map<String, String> table = textTables.get(type);
        return table == null ? new HashMap<String, String>() : new LinkedHashMap<String, String>(table);
    }

    /** The types that have a table. */
    synchronized Iterable<Integer> getValueTypes() {
        return new ArrayList<Integer>(valueTables.keySet());
    }

    synchronized Iterable<Integer> getTextTypes() {
        return new ArrayList<Integer>(textTables.keySet());
    }
}
