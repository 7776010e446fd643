package com.tortetec.util;

/**
 * One &lt;File&gt; entry of the NTK camera's file list (command 3015). The field names are the
 * camera's XML tag names: NAME "2016_0101_120000_001.JPG", FPATH "A:\CARDV\PHOTO\...", SIZE in
 * bytes (decimal), TIME "2016/01/01 12:00:00".
 */
public class FileItem {
    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIME;
}
