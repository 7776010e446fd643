package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchEvent;
import com.icatch.wificam.customer.type.ICatchMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the SunPlus camera SDK (com.icatch.wificam): the camera at the other end
 * of a session, kept as plain state in memory. Properties are identified by their 16-bit property
 * codes; each has its supported values and its current value (a number or a text). The card keeps
 * its capacity and used space. It keeps the listeners registered per event id.
 * <p>
 * The camera's own side, for the tests and the start command: {@link #reset()} puts a camera fresh
 * from the factory within reach, switched on; {@link #switchOff()} switches it off, so it answers
 * no session any more and a running preview stream breaks off, which the SDK reports to the
 * listeners of event {@link #EVENT_STREAM_ABNORMAL}.
 */
public class WificamCamera {

    /** The event the SDK raises when the preview stream breaks off. */
    public static final int EVENT_STREAM_ABNORMAL = 65;

    private static WificamCamera camera = new WificamCamera();

    private static final long CARD_BYTES = 32L * 1000 * 1000 * 1000;

    private final Map<Integer, List<Integer>> supportedValues = new LinkedHashMap<Integer, List<Integer>>();
    private final Map<Integer, List<String>> supportedTexts = new LinkedHashMap<Integer, List<String>>();
    private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();
    private final Map<Integer, String> texts = new HashMap<Integer, String>();
    private final Set<ICatchMode> modes = EnumSet.allOf(ICatchMode.class);
    private final Map<Integer, List<ICatchWificamListener>> listeners = new HashMap<Integer, List<ICatchWificamListener>>();
    private final String productName = "WIFICAM";
    private final String firmwareVersion = "V1.0.0";
    private long usedBytes;
    private boolean streaming;
    private boolean on = true;

    private WificamCamera() {
        text(0x5003, "4000x3000", "4000x3000", "3264x2448", "2592x1944", "640x480"); // image size
        number(0x5005, 1, 1, 2, 3, 4, 5);                  // white balance
        number(0x5012, 0, 0, 2000, 5000, 10000);           // capture delay, ms
        number(0x5018, 1, 1, 3, 5, 10);                    // burst count
        text(0x501F, firmwareVersion);                     // firmware version
        text(0xD605, "1920x1080 60", "3840x2160 15", "2704x1524 30", "1920x1080 60",
                "1920x1080 30", "1280x720 120", "1280x720 60"); // video size "WxH FPS"
        number(0xD606, 1, 1, 2);                           // light frequency
        number(0xD607, 1, 1, 2, 3);                        // date stamp
        number(0xD611, 0, 0, 1, 2, 5, 10, 30, 60);         // time-lapse interval, s
        number(0xD612, 0xFFFF, 5, 10, 15, 20, 30, 60, 0xFFFF); // time-lapse duration, min
        number(0xD614, 0, 0, 1);                           // upside down
        number(0xD615, 0, 0, 1);                           // slow motion
        number(0xD7FD, 1);                                 // stream must stop for a video size change
        text(0xD83C, "WIFICAM");                           // Wi-Fi name
        text(0xD83D, "12345678");                          // Wi-Fi password
    }

    /** The camera within reach: the one a new session talks to. */
    static synchronized WificamCamera get() {
        return camera;
    }

    /** A camera fresh from the factory, switched on, takes the place of the current one (switched off). */
    public static synchronized void reset() {
        camera.powerOff();
        camera = new WificamCamera();
    }

    /** Switches the camera within reach off. */
    public static void switchOff() {
        get().powerOff();
    }

    private void powerOff() {
        List<ICatchWificamListener> told;
        synchronized (this) {
            on = false;
            told = streaming ? listeners.get(EVENT_STREAM_ABNORMAL) : null;
            told = told == null ? Collections.<ICatchWificamListener>emptyList() : new ArrayList<ICatchWificamListener>(told);
            streaming = false;
        }
        for (ICatchWificamListener listener : told) {
            listener.eventNotify(new ICatchEvent(EVENT_STREAM_ABNORMAL));
        }
    }

    synchronized boolean isOn() {
        return on;
    }

    private void number(int code, int current, int... supported) {
        List<Integer> list = new ArrayList<Integer>();
        for (int v : supported) {
            list.add(v);
        }
        supportedValues.put(code, list);
        values.put(code, current);
    }

    private void text(int code, String current, String... supported) {
        supportedTexts.put(code, new ArrayList<String>(Arrays.asList(supported)));
        texts.put(code, current);
    }

    synchronized List<Integer> getSupportedProperties() {
        List<Integer> codes = new ArrayList<Integer>(supportedValues.keySet());
        codes.addAll(supportedTexts.keySet());
        return codes;
    }

    synchronized List<Integer> getSupportedValues(int code) {
        List<Integer> list = supportedValues.get(code);
        return list == null ? Collections.<Integer>emptyList() : new ArrayList<Integer>(list);
    }

    synchronized List<String> getSupportedTexts(int code) {
        List<String> list = supportedTexts.get(code);
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    /** The current value; -1 for a property the camera does not have. */
    synchronized int getValue(int code) {
        Integer v = values.get(code);
        return v == null ? -1 : v;
    }

    /** The current text; null for a property the camera does not have. */
    synchronized String getText(int code) {
        return texts.get(code);
    }

    /** Accepted when the camera has the property and the value is one it supports (any, if it lists none). */
    synchronized boolean setValue(int code, int value) {
        List<Integer> list = supportedValues.get(code);
        if (list == null || (!list.isEmpty() && !list.contains(value))) {
            return false;
        }
        values.put(code, value);
        return true;
    }

    synchronized boolean setText(int code, String value) {
        List<String> list = supportedTexts.get(code);
        if (list == null || value == null || value.isEmpty() || (!list.isEmpty() && !list.contains(value))) {
            return false;
        }
        texts.put(code, value);
        return true;
    }

    synchronized boolean supportsMode(ICatchMode mode) {
        return modes.contains(mode);
    }

    String getProductName() {
        return productName;
    }

    String getFirmwareVersion() {
        return firmwareVersion;
    }

    synchronized boolean formatStorage() {
        if (!on || streaming) {
            return false;
        }
        usedBytes = 0;
        return true;
    }

    synchronized long getFreeBytes() {
        return CARD_BYTES - usedBytes;
    }

    synchronized boolean setStreaming(boolean run) {
        if (!on || streaming == run) {
            return false;
        }
        streaming = run;
        return true;
    }

    synchronized void addListener(int eventId, ICatchWificamListener listener) {
        List<ICatchWificamListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<ICatchWificamListener>();
            listeners.put(eventId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }
}
