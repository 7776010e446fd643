package com.tortetec.util;

import java.util.List;

/**
 * What SendCmdParseEntity read from one XML reply of the NTK camera: the &lt;Status&gt; and
 * &lt;String&gt; of a &lt;Function&gt; reply, or the files of a &lt;LIST&gt; reply.
 */
public class ParseResult {
    private String cmd;
    private String status;
    private String string;
    private List<FileItem> fileItemList;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(List<FileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }
}
