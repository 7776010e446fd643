package com.obrenix.app.controller.sdkApi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamInfo;
import com.icatch.wificam.customer.ICatchWificamPreview;
import com.icatch.wificam.customer.ICatchWificamProperty;
import com.icatch.wificam.customer.ICatchWificamSession;
import com.obrenix.app.function.WifiCheck;
import com.obrenix.hd.app.common.GlobalApp;

import java.util.Locale;

/**
 * The session with the SunPlus camera. The camera is the gateway of the Wi-Fi network it
 * provides, so the session is opened with the gateway's address. The other sdkApi wrappers reach
 * the camera through the clients of this session; without a session they have none (null).
 */
public class SDKSession {

    private static volatile ICatchWificamSession session;

    /** Opens a new session with the camera; true on success. */
    public static synchronized boolean prepareSession() {
        ICatchWificamSession newSession = new ICatchWificamSession();
        if (!newSession.prepareSession(cameraAddress())) {
            return false;
        }
        session = newSession;
        return true;
    }

    /** True once a session is open and the camera still answers on it. */
    public static boolean isSessionOK() {
        ICatchWificamSession s = session;
        return s != null && s.checkConnection();
    }

    /** True while the phone is on a Wi-Fi network and the session's camera answers. */
    public static boolean checkWifiConnection() {
        GlobalApp app = GlobalApp.getInstance();
        return app != null && WifiCheck.isOnline(app) && isSessionOK();
    }

    public static ICatchWificamPreview getPreviewStreamClient() {
        ICatchWificamSession s = session;
        return s == null ? null : s.getPreviewClient();
    }

    public static ICatchWificamProperty getPropertyClient() {
        ICatchWificamSession s = session;
        return s == null ? null : s.getPropertyClient();
    }

    public static ICatchWificamControl getControlClient() {
        ICatchWificamSession s = session;
        return s == null ? null : s.getControlClient();
    }

    public static ICatchWificamInfo getInfoClient() {
        ICatchWificamSession s = session;
        return s == null ? null : s.getInfoClient();
    }

    /** The Wi-Fi gateway's IPv4 address, "a.b.c.d" (DhcpInfo keeps it little-endian). */
    private static String cameraAddress() {
        GlobalApp app = GlobalApp.getInstance();
        WifiManager wifi = app == null ? null
                : (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        int gw = dhcp == null ? 0 : dhcp.gateway;
        return String.format(Locale.US, "%d.%d.%d.%d", gw & 0xff, (gw >> 8) & 0xff, (gw >> 16) & 0xff, (gw >> 24) & 0xff);
    }
}
