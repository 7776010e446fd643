package com.obrenix.hd.app.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obrenix.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's Wi-Fi: state, current network, scan, joining a camera's network, and which
 * camera a network belongs to.
 */
public class WifiAdminTool {

	/** BSSID prefix → camera type, from res/raw/camera_bssid.txt; read once. */
	private static Map<String, Integer> cameraPrefixes;

	private final Context context;
	private final WifiManager wifiManager;

	public WifiAdminTool(Context context) {
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/** The current network's name, as the system gives it (usually in double quotes). */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : info.getSSID();
	}

	/** The current network's BSSID, or null when not connected. */
	public String getBSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return wifiManager.getScanResults();
	}

	/**
	 * The camera type of a network by its BSSID (upper case): 1 UN, 5/7/10 Amba, 8 NTK, 30/60
	 * SunPlus, 0 when it is no camera's.
	 */
	public int isObreNixCamera(String bssid) {
		if (bssid == null) {
			return 0;
		}
		int type = 0;
		int matched = 0;
		for (Map.Entry<String, Integer> entry : cameraPrefixes(context).entrySet()) {
			String prefix = entry.getKey();
			if (bssid.startsWith(prefix) && prefix.length() > matched) {
				matched = prefix.length();
				type = entry.getValue();
			}
		}
		return type;
	}

	/**
	 * A network configuration to join.
	 *
	 * @param type 3 for a WPA/WPA2 network with the password; anything else joins an open
	 *             network
	 */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Adds the network and joins it. */
	public boolean addNetworkAndConnect(WifiConfiguration config) {
		int networkId = wifiManager.addNetwork(config);
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}

	private static synchronized Map<String, Integer> cameraPrefixes(Context context) {
		if (cameraPrefixes == null) {
			Map<String, Integer> prefixes = new LinkedHashMap<String, Integer>();
			InputStream in = context.getResources().openRawResource(R.raw.camera_bssid);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\\s+");
					prefixes.put(fields[0].toUpperCase(Locale.ENGLISH), Integer.valueOf(fields[1]));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			cameraPrefixes = prefixes;
		}
		return cameraPrefixes;
	}
}
