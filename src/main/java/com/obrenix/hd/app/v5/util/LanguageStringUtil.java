/*
 * Turns a key, either a setting name or a setting value, into its localized label, fetched through
 * MyResources.getString. The public arrays hold the keys that getRString compares against, and
 * getRString runs its groups of checks one after another. The groups are separate if chains rather
 * than one chain. A key that matches in two groups therefore gets the label of the later group. A
 * key that matches nothing gives an empty string.
 */
package com.obrenix.hd.app.v5.util;

import android.content.Context;

import com.obrenix.app.R;

public class LanguageStringUtil {
    /**
     * Mode keys, which getRString compares by index. Moving an entry changes which label it maps
     * to.
     */
    public static String modeArr[] = {"record", "record_timelapse", "precise quality", "precise quality cont", "precise self quality", "burst quality", "record_loop_back", "record_show_motion"};
    /**
     * A second set of mode keys, checked after modeArr. Its first six indexes map to the same
     * labels as modeArr's first six, and index 6 maps to the loop label.
     */
    public static String modeArrA12[] = {"record", "video_timelapse", "precise", "precise", "precise", "burst", "Loop_Record"};
    /**
     * Loop lengths in seconds. getRString maps index 0 to a one-minute interval label and indexes
     * 1 to 3 to the 2, 3 and 5 minute duration labels.
     */
    public static String loopArr[] = {"60s", "120s", "180s", "300s"};
    /**
     * Interval keys. Each bare number maps to the time_lap label of the same number, for example
     * "30" to time_lap_30.
     */
    public static String timeLapArr[] = {"off", "1", "2", "3", "5", "10", "30", "60"};
    /**
     * Burst intervals, whose labels follow the seconds in the text rather than the index. For
     * example, index 3, "5.0 sec", maps to time_lap_5, not time_lap_3.
     */
    public static String timeBurstArr[] = {"0.5 sec", "1.0 sec", "2.0 sec", "5.0 sec", "10.0 sec", "30.0 sec", "60.0 sec"};
    /**
     * Self-timer delays, each mapped to the time_lap label of its seconds, for example "15s" to
     * time_lap_15.
     */
    public static String timeSelftArr[] = {"2s", "3s", "5s", "10s", "15s", "30s"};


    /**
     * Returns the label for s, or an empty string when no check matches. s must not be null, since
     * every check calls s.equals on it. Each group below may overwrite s1, so the result is the
     * last match, not the first.
     */
    public static String getRString(Context context, String s) {
        // Default kept for keys that match no group.
        String s1 = "";

        if (s.equals("1s")) {
            s1 = MyResources.getString(context, R.string.setting_dv_info);
        }

        if (s.equals("get_dv_info")) {
            s1 = MyResources.getString(context, R.string.setting_dv_info);
        }

        if (s.equals("slow_motion")) {
            s1 = MyResources.getString(context, R.string.slowmotion);
        }
        if (s.equals("loop_back")) {
            s1 = MyResources.getString(context, R.string.mode_video_loop);
        }

        // Within one chain only the first matching index counts, because the branches are
        // else-ifs. A key found here can still be overwritten by the chains below.
        if (s.equals(modeArr[0])) {
            s1 = MyResources.getString(context, R.string.mode_video);

        } else if (s.equals(modeArr[1])) {
            s1 = MyResources.getString(context, R.string.mode_time_lapse);
        } else if (s.equals(modeArr[2])) {
            s1 = MyResources.getString(context, R.string.mode_photo);
        } else if (s.equals(modeArr[3])) {
            s1 = MyResources.getString(context, R.string.mode_burst);
        } else if (s.equals(modeArr[4])) {
            s1 = MyResources.getString(context, R.string.mode_self_timer);
        } else if (s.equals(modeArr[5])) {
            s1 = MyResources.getString(context, R.string.mode_photo_burst);
        }

        // For "record", this chain sets the same mode_video label that the chain above already
        // set.
        if (s.equals(modeArrA12[0])) {
            s1 = MyResources.getString(context, R.string.mode_video);

        } else if (s.equals(modeArrA12[1])) {
            s1 = MyResources.getString(context, R.string.mode_time_lapse);
        } else if (s.equals(modeArrA12[2])) {
            s1 = MyResources.getString(context, R.string.mode_photo);
        } else if (s.equals(modeArrA12[3])) {
            s1 = MyResources.getString(context, R.string.mode_burst);
        } else if (s.equals(modeArrA12[4])) {
            s1 = MyResources.getString(context, R.string.mode_self_timer);
        } else if (s.equals(modeArrA12[5])) {
            s1 = MyResources.getString(context, R.string.mode_photo_burst);
        } else if (s.equals(modeArrA12[6])) {
            s1 = MyResources.getString(context, R.string.mode_video_loop);
        }

        if (s.equals(loopArr[0])) {
            s1 = MyResources.getString(context, R.string.setting_time_lapse_interval_1M);
        } else if (s.equals(loopArr[1])) {
            s1 = MyResources.getString(context, R.string.setting_time_lapse_duration_2M);
        }else if (s.equals(loopArr[2])) {
            s1 = MyResources.getString(context, R.string.setting_time_lapse_duration_3M);
        }else if (s.equals(loopArr[3])) {
            s1 = MyResources.getString(context, R.string.setting_time_lapse_duration_5M);
        }

        // Example of a later group winning: "off" sets time_lap_0 here. The last chain below also
        // tests "off" and replaces it with the plain off label, which is what is returned.
        if (s.equals(timeLapArr[0])) {
            s1 = MyResources.getString(context, R.string.time_lap_0);
        } else if (s.equals(timeLapArr[1])) {
            s1 = MyResources.getString(context, R.string.time_lap_1);
        } else if (s.equals("1s")) {
            s1 = MyResources.getString(context, R.string.time_lap_1);
        } else if (s.equals(timeLapArr[2])) {
            s1 = MyResources.getString(context, R.string.time_lap_2);
        } else if (s.equals(timeLapArr[3])) {
            s1 = MyResources.getString(context, R.string.time_lap_3);
        } else if (s.equals(timeLapArr[4])) {
            s1 = MyResources.getString(context, R.string.time_lap_5);
        } else if (s.equals(timeLapArr[5])) {
            s1 = MyResources.getString(context, R.string.time_lap_10);
        } else if (s.equals(timeLapArr[6])) {
            s1 = MyResources.getString(context, R.string.time_lap_30);
        } else if (s.equals(timeLapArr[7])) {
            s1 = MyResources.getString(context, R.string.time_lap_60);
        }

        // The bare number in timeLapArr and the "N.0 sec" text here reach the same label. For
        // example, "2" and "2.0 sec" both give time_lap_2.
        if (s.equals(timeBurstArr[0])) {
            s1 = MyResources.getString(context, R.string.time_lap_0);
        } else if (s.equals(timeBurstArr[1])) {
            s1 = MyResources.getString(context, R.string.time_lap_1);
        } else if (s.equals(timeBurstArr[2])) {
            s1 = MyResources.getString(context, R.string.time_lap_2);
        } else if (s.equals(timeBurstArr[3])) {
            s1 = MyResources.getString(context, R.string.time_lap_5);
        } else if (s.equals(timeBurstArr[4])) {
            s1 = MyResources.getString(context, R.string.time_lap_10);
        } else if (s.equals(timeBurstArr[5])) {
            s1 = MyResources.getString(context, R.string.time_lap_30);
        } else if (s.equals(timeBurstArr[6])) {
            s1 = MyResources.getString(context, R.string.time_lap_60);
        }

        if (s.equals(timeSelftArr[0])) {
            s1 = MyResources.getString(context, R.string.time_lap_2);
        } else if (s.equals(timeSelftArr[1])) {
            s1 = MyResources.getString(context, R.string.time_lap_3);
        } else if (s.equals(timeSelftArr[2])) {
            s1 = MyResources.getString(context, R.string.time_lap_5);
        } else if (s.equals(timeSelftArr[3])) {
            s1 = MyResources.getString(context, R.string.time_lap_10);
        } else if (s.equals(timeSelftArr[4])) {
            s1 = MyResources.getString(context, R.string.time_lap_15);
        } else if (s.equals(timeSelftArr[5])) {
            s1 = MyResources.getString(context, R.string.time_lap_30);
        }

        // Setting names and fixed values. equals is case-sensitive, so "Fine" and "fine" each need
        // their own branch, and both give the same label.
        if (s.equals("timelapse_video")) {
            s1 = MyResources.getString(context, R.string.mode_time_lapse);
        } else if (s.equals("timelapse_photo")) {
            s1 = MyResources.getString(context, R.string.mode_burst);
        } else if (s.equals("photo_selftimer")) {

            s1 = MyResources.getString(context, R.string.mode_self_timer);
        } else if (s.equals("photo_burst")) {
            s1 = MyResources.getString(context, R.string.mode_photo_burst);
        } else if (s.equals("video_quality")) {

            s1 = MyResources.getString(context, R.string.video_quality);
        } else if (s.equals("S.Fine")) {
            s1 = MyResources.getString(context,R.string.S_Fine);
        } else if (s.equals("Fine")) {
            s1 = MyResources.getString(context,R.string.Fine);
        } else if (s.equals("Normal")) {
            s1 = MyResources.getString(context,R.string.normal);
        } else if (s.equals("photo_autoShoot")) {
            s1 = MyResources.getString(context, R.string.mode_burst);
        } else if (s.equals("photo_selfTimer")) {
            s1 = MyResources.getString(context, R.string.mode_self_timer);
        } else if (s.equals("photo_burstRate")) {
            s1 = MyResources.getString(context, R.string.mode_photo_burst);
        } else if (s.equals("sfine")) {
            s1 = MyResources.getString(context,R.string.S_Fine);
        } else if (s.equals("fine")) {
            s1 = MyResources.getString(context,R.string.Fine);
        } else if (s.equals("normal")) {
            s1 = MyResources.getString(context,R.string.normal);
        } else if (s.equals("video_stamp")) {
            s1 = MyResources.getString(context, R.string.video_stamp);
        } else if (s.equals("off")) {
            s1 = MyResources.getString(context,R.string.off);
        } else if (s.equals("date")) {
            s1 = MyResources.getString(context, R.string.date);
        } else if (s.equals("time")) {
            s1 = MyResources.getString(context, R.string.time);
        } else if (s.equals("date/time")) {
            s1 = MyResources.getString(context, R.string.date_time);
        } else if (s.equals("video_resolution")) {
            s1 = MyResources.getString(context, R.string.video_resolution);
        } else if (s.equals("photo_size")) {
            s1 = MyResources.getString(context, R.string.photo_size);
        } else if (s.equals("photo_stamp")) {
            s1 = MyResources.getString(context, R.string.photo_stamp);
        } else if (s.equals("preview_status")) {
            s1 = MyResources.getString(context, R.string.preview_status);
        } else if (s.equals("on")) {
            s1 = MyResources.getString(context,R.string.on);
        } else if (s.equals("buzzer_volume")) {
            s1 = MyResources.getString(context,R.string.buzzer_volume);
        } else if (s.equals("high")) {
            s1 = MyResources.getString(context,R.string.high);
        } else if (s.equals("low")) {
            s1 = MyResources.getString(context,R.string.low);
        } else if (s.equals("mute")) {
            s1 = MyResources.getString(context,R.string.mute);
        } else if (s.equals("wifi_ssid")) {
            s1 = MyResources.getString(context,R.string.wifi_ssid);
        } else if (s.equals("wifi_ssid_name")) {
            s1 = MyResources.getString(context,R.string.wifi_ssid_name);
        } else if (s.equals("wifi_password")) {
            s1 = MyResources.getString(context,R.string.wifi_password);
        } else if (s.equals("led_mode")) {
            s1 = MyResources.getString(context,R.string.led_mode);
        } else if (s.equals("all enable")) {
            s1 = MyResources.getString(context,R.string.all_enable);
        } else if (s.equals("all disable")) {
            s1 = MyResources.getString(context,R.string.all_disable);
        } else if (s.equals("status enable")) {
            s1 = MyResources.getString(context,R.string.status_enable);
        } else if (s.equals("camera_clock")) {
            s1 = MyResources.getString(context,R.string.camera_clock);
        } else if (s.equals("hw_version")) {
            s1 = MyResources.getString(context,R.string.hw_version);
        } else if (s.equals("serial_number")) {
            s1 = MyResources.getString(context,R.string.serial_number);
        } else if (s.equals("sw_version")) {
            s1 = MyResources.getString(context,R.string.sw_version);
        } else if (s.equals("sdcard_need_format"))
        {
         s1 = MyResources.getString(context,R.string.sdcard_need_format);
        }

        // Empty when nothing matched. s itself is never returned as a fallback.
        return s1;
    }

}
