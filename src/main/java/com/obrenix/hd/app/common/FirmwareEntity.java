/*
 * Holds the server's version answer as plain fields, each read or written only through its
 * accessor with no checks or conversion; a field never set stays false or null.
 */
package com.obrenix.hd.app.common;

/**
 * The update server's answer to the app-version check: whether a newer version exists, which,
 * what is new in it (per language) and where to get it.
 */
public class FirmwareEntity {

	/**
	 * Defaults to false until setSuccess stores the server's flag.
	 */
	private boolean success;
	private String message;
	private String version;
	private String project;
	/**
	 * One note text per language, each stored and returned unchanged.
	 */
	private String languageCN;
	private String languageEN;
	private String languageJP;
	private String languageDE;
	private String languageFR;
	private String downloadPath;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * The server's message text, null until set.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** "V1.2.3" style. */
	public String getVersion() {
		return version;
	}

	/**
	 * Stored as given; nothing here checks the "V1.2.3" form.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getLanguageCN() {
		return languageCN;
	}

	public void setLanguageCN(String languageCN) {
		this.languageCN = languageCN;
	}

	public String getLanguageEN() {
		return languageEN;
	}

	public void setLanguageEN(String languageEN) {
		this.languageEN = languageEN;
	}

	public String getLanguageJP() {
		return languageJP;
	}

	public String getLanguageDE() {
		return languageDE;
	}

	public String getLanguageFR() {
		return languageFR;
	}

	/**
	 * Null until setDownloadPath is called.
	 */
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
