/*
 * Holds one Wi-Fi entry: its SSID text, an int strength and a selected flag, with plain accessors
 * and a one-line toString.
 */
package com.obrenix.hd.app.v5.entity;

public class WifiEntity {

	private String wifiSsid;
	private int wifiStrength;
	/**
	 * Starts false; its accessors are named isSelect and setSelect.
	 */
	private boolean isSelect;
	
	public String getWifiSsid() {
		return wifiSsid;
	}
	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}
	public int getWifiStrength() {
		return wifiStrength;
	}
	public void setWifiStrength(int wifiStrength) {
		this.wifiStrength = wifiStrength;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	@Override
	public String toString() {
		return "WifiEntity [wifiStrength=" + wifiStrength + ", wifiSsid=" + wifiSsid + ", isSelect=" + isSelect + "]";
	}
	
	
}
