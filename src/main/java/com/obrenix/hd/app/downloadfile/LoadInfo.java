package com.obrenix.hd.app.downloadfile;

/**
 * What a Downloader knows of its file before and while it downloads: the size in bytes.
 */
public class LoadInfo {

	private final int fileSize;

	public LoadInfo(int fileSize) {
		this.fileSize = fileSize;
	}

	/** Size in bytes, or 0 if the server did not tell it. */
	public int getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + "]";
	}
}
