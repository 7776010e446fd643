package com.obrenix.hd.app.activity;

/**
 * A video kept on the phone, as the download list shows it: path, file name, length (e.g.
 * 2'05") and size (e.g. 1.50MB).
 */
public class LocalFileEntity {

	private String path;
	private String name;
	private String duration;
	private String size;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
