package com.obrenix.hd.app.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import standin.UpdateServer;

/** The phone's side for the tests of the app's own screens, and the update server stand-in. */
public final class CoreRig {

    /** Where the update server stand-in listens (port 8088, as the code's default address). */
    public static final String UPDATE_HOST = "127.0.0.40";

    /** An update server address where nothing listens. */
    public static final String NO_SERVER = "http://127.0.0.41:8088";

    private CoreRig() {
    }

    /** Starts the update server stand-in and points obrenix.update and obrenix.ip at it. */
    public static UpdateServer updateServer() throws Exception {
        UpdateServer server = new UpdateServer(UPDATE_HOST, 8088).start();
        System.setProperty("obrenix.update", server.baseUrl());
        System.setProperty("obrenix.ip", server.baseUrl() + UpdateServer.IP);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorageAndLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The phone's Wi-Fi: switched on or off, joined to the network of this BSSID (none: null),
     * and Wi-Fi (else mobile data) as the active network.
     */
    public static void phone(boolean wifiOn, String bssid, boolean onWifi) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(wifiOn);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID("\"CAMERA-1\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                onWifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Waits (30 s at most) until the condition holds, running the main looper's due work meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }
}
