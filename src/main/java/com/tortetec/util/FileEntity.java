package com.tortetec.util;

import java.io.Serializable;

/**
 * One file on the camera (or on the phone): name, camera path, download URL, time, size and
 * thumbnail. Lists of it travel in intent extras, so it is Serializable.
 */
public class FileEntity implements Serializable {

    private String name;
    private String path;
    private String url;
    private String time;
    private long bytes;
    private String mbkb;
    private String directory;
    private byte[] bt;
    private String fileThumbUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setMbkb(String mbkb) {
        this.mbkb = mbkb;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public byte[] getBt() {
        return bt;
    }

    public void setBt(byte[] bt) {
        this.bt = bt;
    }

    public String getFileThumbUrl() {
        return fileThumbUrl;
    }

    public void setFileThumbUrl(String fileThumbUrl) {
        this.fileThumbUrl = fileThumbUrl;
    }
}
