package com.obrenix.hd.app.v5.entity;

/**
 * A downloaded file: its name in the download folder, where it came from, and its size in bytes.
 */
public class FileState {

	private String fileName;
	private String url;
	private int fileSize;

	public FileState(String fileName, String url, int fileSize) {
		this.fileName = fileName;
		this.url = url;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public int getFileSize() {
		return fileSize;
	}
}
