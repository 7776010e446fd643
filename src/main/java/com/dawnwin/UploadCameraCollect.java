package com.dawnwin;

/**
 * The camera part of a usage record (see UploadMsgCollect).
 */
public class UploadCameraCollect {

	private String cameraMAC;
	private String firewareVersion;
	private String model;
	private String wifiName;
	private String connectState;

	public void setCameraMAC(String cameraMAC) {
		this.cameraMAC = cameraMAC;
	}

	public void setFirewareVersion(String firewareVersion) {
		this.firewareVersion = firewareVersion;
	}

	/** "SunPlus", "AMBA", "UN" or "NTK". */
	public void setModel(String model) {
		this.model = model;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public void setConnectState(String connectState) {
		this.connectState = connectState;
	}
}
