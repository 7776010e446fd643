/*
 * Holds the phone part of a usage record as plain string fields that are set one at a time. When
 * UploadMsgCollect.toString builds the record's JSON, Gson writes each field under its own name.
 * Renaming a field therefore changes what the monitor server receives and what fromString can read
 * back from the record file.
 */
package com.dawnwin;

/**
 * The phone part of a usage record (see UploadMsgCollect).
 */
public class UploadPhoneCollect {

	/**
	 * There are no getters because only Gson reads these fields, through reflection. A default
	 * Gson leaves out any field that is still null, and fromString leaves a missing field null.
	 */
	private String brand;
	private String model;
	private String version;
	private String resolution;
	private String os;
	private String phoneMAC;
	private String bundleID;
	private String appVersion;
	private String bundleVersion;
	private String bundleDisplayName;
	private String networkStatus;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/** Holds the phone's public address once the record is uploaded from the splash screen. */
	public void setPhoneMAC(String phoneMAC) {
		this.phoneMAC = phoneMAC;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setBundleVersion(String bundleVersion) {
		this.bundleVersion = bundleVersion;
	}

	public void setBundleDisplayName(String bundleDisplayName) {
		this.bundleDisplayName = bundleDisplayName;
	}

	public void setNetworkStatus(String networkStatus) {
		this.networkStatus = networkStatus;
	}
}
