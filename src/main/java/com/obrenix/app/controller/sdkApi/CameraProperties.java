/*
 * Wraps the SunPlus camera session's property and control clients, with one code per setting.
 * Every method fetches its client from SDKSession on each call, so a session opened or dropped
 * later is picked up without resetting this singleton. Most getters and setters go through five
 * private helpers keyed by the property code. Two methods estimate what still fits on the card by
 * combining the current size text with the card's free space.
 */
package com.obrenix.app.controller.sdkApi;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamProperty;
import com.icatch.wificam.customer.type.ICatchMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SunPlus camera's settings, by property code: whether the camera has a setting, the values it
 * supports, the current value, and setting it. Without a session the camera has no setting: every
 * check is false, every list is empty, every number -1 and every text "".
 */
public class CameraProperties {

    /**
     * These are codes in the form the camera's property client takes them. The private ones can
     * only be read or set through the methods of this class.
     */
    public static final int IMAGE_SIZE = 0x5003;
    public static final int WHITE_BALANCE = 0x5005;
    public static final int CAPTURE_DELAY = 0x5012;
    public static final int BURST_NUMBER = 0x5018;
    public static final int VIDEO_SIZE = 0xD605;
    public static final int LIGHT_FREQUENCY = 0xD606;
    public static final int DATE_STAMP = 0xD607;
    private static final int TIMELAPSE_INTERVAL = 0xD611;
    private static final int TIMELAPSE_DURATION = 0xD612;
    public static final int UPSIDE_DOWN = 0xD614;
    public static final int SLOW_MOTION = 0xD615;
    private static final int VIDEO_SIZE_FLOW = 0xD7FD;
    public static final int CAMERA_SSID = 0xD83C;
    private static final int CAMERA_PASSWORD = 0xD83D;

    /**
     * The instance holds no state of its own; every value comes from the session at the time of
     * the call.
     */
    private static CameraProperties instance;

    public static synchronized CameraProperties getInstance() {
        if (instance == null) {
            instance = new CameraProperties();
        }
        return instance;
    }

    /** True when the camera has the setting with this property code. */
    public boolean hasFunction(int propertyCode) {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        return p != null && p.getSupportedProperties().contains(propertyCode);
    }

    public boolean cameraModeSupport(ICatchMode mode) {
        ICatchWificamControl c = SDKSession.getControlClient();
        return c != null && c.isModeSupported(mode);
    }

    /** Image sizes as the camera names them, "WIDTHxHEIGHT". */
    public List<String> getSupportedImageSizes() {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        return p == null ? Collections.<String>emptyList() : p.getSupportedStringPropertyValues(IMAGE_SIZE);
    }

    /** The image sizes in megapixels (rounded), in the order of getSupportedImageSizes; 0 = VGA. */
    public List<Integer> getConvertSupportedImageSizes() {
        // For example, "4000x3000" gives 12,000,000 pixels and so 12. "640x480" gives 307,200
        // pixels, which rounds to 0, the VGA case. A size that dimensions cannot read also gives
        // 0.
        List<Integer> megapixels = new ArrayList<Integer>();
        for (String size : getSupportedImageSizes()) {
            int[] wh = dimensions(size);
            // Casting one factor to double stops the product from overflowing int. Math.round of a
            // double returns a long, hence the int cast.
            megapixels.add((int) Math.round(wh[0] * (double) wh[1] / 1000000.0));
        }
        return megapixels;
    }

    /** Video sizes as "WIDTHxHEIGHT FPS", the form the camera uses. */
    public List<String> getConvertSupportedVideoSizes() {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        // The values are returned exactly as the camera names them; SDKReflectToUI maps these
        // texts to names such as "1080P 30fps".
        return p == null ? Collections.<String>emptyList() : p.getSupportedStringPropertyValues(VIDEO_SIZE);
    }

    public List<Integer> getSupportedTimeLapseDurations() {
        return supported(TIMELAPSE_DURATION);
    }

    public List<Integer> getSupportedTimeLapseIntervals() {
        return supported(TIMELAPSE_INTERVAL);
    }

    public List<Integer> getSupportedWhiteBalances() {
        return supported(WHITE_BALANCE);
    }

    public List<Integer> getSupportedLightFrequencies() {
        return supported(LIGHT_FREQUENCY);
    }

    public List<Integer> getSupportedDateStamps() {
        return supported(DATE_STAMP);
    }

    public List<Integer> getSupportedBurstNums() {
        return supported(BURST_NUMBER);
    }

    public List<Integer> getSupportedCaptureDelays() {
        return supported(CAPTURE_DELAY);
    }

    public int getCurrentBurstNum() {
        return current(BURST_NUMBER);
    }

    public int getCurrentWhiteBalance() {
        return current(WHITE_BALANCE);
    }

    public int getCurrentLightFrequency() {
        return current(LIGHT_FREQUENCY);
    }

    public int getCurrentDateStamp() {
        return current(DATE_STAMP);
    }

    public int getCurrentUpsideDown() {
        return current(UPSIDE_DOWN);
    }

    public int getCurrentSlowMotion() {
        return current(SLOW_MOTION);
    }

    public int getCurrentTimeLapseDuration() {
        return current(TIMELAPSE_DURATION);
    }

    public int getCurrentTimeLapseInterval() {
        return current(TIMELAPSE_INTERVAL);
    }

    public int getCurrentCaptureDelay() {
        return current(CAPTURE_DELAY);
    }

    /** 1 when the preview stream must be stopped before the video size changes. */
    public int getVideoSizeFlow() {
        return current(VIDEO_SIZE_FLOW);
    }

    public String getCurrentImageSize() {
        return currentText(IMAGE_SIZE);
    }

    public String getCurrentVideoSize() {
        return currentText(VIDEO_SIZE);
    }

    public String getCameraSsid() {
        return currentText(CAMERA_SSID);
    }

    public String getCameraPassword() {
        return currentText(CAMERA_PASSWORD);
    }

    /** Photos of the current image size that fit in the card's free space (about 2 bits a pixel). */
    public int getRemainImageNum() {
        // For example, "4000x3000" needs 3,000,000 per photo, so 1,500,000,000 free gives 500
        // photos.
        int[] wh = dimensions(getCurrentImageSize());
        // The long cast comes before the multiplication, so large sizes cannot overflow int.
        long bytesPerImage = (long) wh[0] * wh[1] / 4;
        // An unreadable size gives 0 per image and therefore a result of 0 rather than a division
        // by zero. The min caps a huge quotient to the int range.
        return bytesPerImage <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, freeSpace() / bytesPerImage);
    }

    /** Seconds of video of the current video size that fit in the card's free space. */
    public int getRecordingRemainTime() {
        String size = getCurrentVideoSize();
        int[] wh = dimensions(size);
        int fps = 0;
        // The frame rate is the text after the first space. A size with no space, or a rate that
        // is not a number, leaves fps at 0, so the result is 0.
        int space = size.indexOf(' ');
        if (space > 0) {
            try {
                fps = Integer.parseInt(size.substring(space + 1).trim());
            } catch (NumberFormatException e) {
                fps = 0;
            }
        }
        // For example, "1920x1080 30" gives 2,073,600 × 30 / 32 = 1,944,000 per second, so
        // 3,888,000,000 free gives 2000 seconds.
        long bytesPerSecond = (long) wh[0] * wh[1] * fps / 32;
        return bytesPerSecond <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, freeSpace() / bytesPerSecond);
    }

    public boolean setSlowMotion(int value) {
        return set(SLOW_MOTION, value);
    }

    public boolean setWhiteBalance(int value) {
        return set(WHITE_BALANCE, value);
    }

    public boolean setCaptureDelay(int value) {
        return set(CAPTURE_DELAY, value);
    }

    public boolean setCurrentBurst(int value) {
        return set(BURST_NUMBER, value);
    }

    public boolean setTimeLapseInterval(int value) {
        return set(TIMELAPSE_INTERVAL, value);
    }

    public boolean setDateStamp(int value) {
        return set(DATE_STAMP, value);
    }

    public boolean setLightFrequency(int value) {
        return set(LIGHT_FREQUENCY, value);
    }

    public boolean setUpsideDown(int value) {
        return set(UPSIDE_DOWN, value);
    }

    public boolean setVideoSize(String value) {
        return setText(VIDEO_SIZE, value);
    }

    public boolean setImageSize(String value) {
        return setText(IMAGE_SIZE, value);
    }

    public boolean setCameraSsid(String value) {
        return setText(CAMERA_SSID, value);
    }

    public boolean setCameraPassword(String value) {
        return setText(CAMERA_PASSWORD, value);
    }

    /**
     * Without a session this returns Collections.emptyList, which is immutable, so callers must
     * not add to the result.
     */
    private List<Integer> supported(int code) {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        return p == null ? Collections.<Integer>emptyList() : p.getSupportedPropertyValues(code);
    }

    private int current(int code) {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        // -1 stands for "no session". SDKReflectToUI has no entry for -1, so such a value shows as
        // Undefined.
        return p == null ? -1 : p.getCurrentPropertyValue(code);
    }

    private String currentText(int code) {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        String value = p == null ? null : p.getCurrentStringPropertyValue(code);
        // A null from the client also becomes "". Callers therefore never need a null check, and
        // dimensions reads the result as {0, 0}.
        return value == null ? "" : value;
    }

    private boolean set(int code, int value) {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        // The && short-circuits: without a client nothing is sent to the camera and the result is
        // false.
        return p != null && p.setPropertyValue(code, value);
    }

    private boolean setText(int code, String value) {
        ICatchWificamProperty p = SDKSession.getPropertyClient();
        return p != null && p.setStringPropertyValue(code, value);
    }

    private long freeSpace() {
        ICatchWificamControl c = SDKSession.getControlClient();
        // Having no session counts as having no free space, so both estimates give 0.
        return c == null ? 0 : c.getFreeSpace();
    }

    /** {width, height} of "WIDTHxHEIGHT" or "WIDTHxHEIGHT FPS"; {0, 0} when it is no size. */
    private static int[] dimensions(String size) {
        // A new int[2] starts as {0, 0}, which is the answer for anything that is not a size.
        int[] wh = new int[2];
        if (size == null) {
            return wh;
        }
        String s = size.trim();
        // This drops the frame rate, so "1920x1080 30" becomes "1920x1080".
        int space = s.indexOf(' ');
        if (space > 0) {
            s = s.substring(0, space);
        }
        int x = s.indexOf('x');
        // x > 0 requires a width before the separator, so "x480" or "640" give {0, 0}. Only a
        // lowercase 'x' is recognised.
        if (x > 0) {
            try {
                wh[0] = Integer.parseInt(s.substring(0, x));
                wh[1] = Integer.parseInt(s.substring(x + 1));
            } catch (NumberFormatException e) {
                wh[0] = 0;
                wh[1] = 0;
            }
        }
        return wh;
    }
}
