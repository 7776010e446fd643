package com.rp.rptool.util;

import android.content.Context;

import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.rp.rptool.model.RPDevice;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the UN camera SDK's (com.rp.rptool) entry point: LAN search, connect by UID and
 * password, IOCTRL commands and the live view. Every answer comes back through the registered
 * RPToolCallbackListener on the SDK's own thread, as the SDK does: search 12322 (LanSearchInfo
 * records), connect 12289 (the session id) or 12290, and for an IOCTRL command the reply type
 * command + 1. The camera it talks to is {@link UnCamera}; it is on the LAN while its card
 * folder (setting "obrenix.un.card") exists, and another folder is another camera.
 */
public class RPToolUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static RPToolUtil instance;

    /** Callback of the SDK: replies and events. */
    public interface RPToolCallbackListener {
        void handleRPToolCallback(IOCtrlReturnMsg returnMsg);
    }

    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RPTool callback");
            t.setDaemon(true);
            return t;
        }
    });
    private UnCamera camera;
    private volatile RPToolCallbackListener listener;
    private volatile RPDevice device;
    private volatile RPVideoViewHelper videoHelper;
    private volatile int sid = -1;
    private int nextSid = 1;
    private Context context;

    private RPToolUtil() {
    }

    public static synchronized RPToolUtil getInstance() {
        if (instance == null) {
            instance = new RPToolUtil();
        }
        return instance;
    }

    public synchronized void initTool(Context context) {
        this.context = context;
    }

    /** Ends the session and the live view; a new search and connect start a new one. */
    public synchronized void deinitTool() {
        sendStopVideo();
        sid = -1;
        device = null;
        context = null;
    }

    public void setCallbackListener(RPToolCallbackListener listener) {
        this.listener = listener;
    }

    public void setDevice(RPDevice device) {
        this.device = device;
    }

    /** The camera on the LAN, or null when there is none. */
    private synchronized UnCamera camera() {
        String folder = System.getProperty("obrenix.un.card");
        if (folder == null || !new File(folder).isDirectory()) {
            return null;
        }
        if (camera == null || !camera.card.equals(new File(folder))) {
            camera = new UnCamera(new File(folder));
        }
        return camera;
    }

    /** Answers 12322 with one LanSearchInfo record per camera on the network (none: no payload). */
    public void sendSearchDevice() {
        UnCamera camera = camera();
        if (camera == null) {
            reply(new IOCtrlReturnMsg(-1, 12322, null, 0));
            return;
        }
        byte[] info = RPIOCtrlDefs.LanSearchInfo.combindContent(camera.getUid().getBytes(UTF8),
                camera.getIp().getBytes(UTF8));
        reply(new IOCtrlReturnMsg(-1, 12322, info, info.length));
    }

    /** Answers 12289 with a new session id, or 12290 when no camera has that UID and password. */
    public void sendConnectDevice(String uid, String password) {
        UnCamera camera = camera();
        if (camera != null && camera.getUid().equals(uid) && camera.getPassword().equals(password)) {
            synchronized (this) {
                sid = nextSid++;
            }
            reply(new IOCtrlReturnMsg(sid, 12289, null, 0));
        } else {
            reply(new IOCtrlReturnMsg(-1, 12290, null, 0));
        }
    }

    public void sendDisConnectDevice() {
        sendStopVideo();
        sid = -1;
    }

    /** Hands the command to the camera of the session; a command of another session gets no answer. */
    public void sendIOCtrlMsg(IOCtrlMessage message) {
        if (message == null || sid == -1 || message.getSid() != sid) {
            return;
        }
        final UnCamera camera = camera();
        if (camera == null) {
            return;
        }
        final int session = sid;
        final int type = message.getIOCTRLType();
        final byte[] data = message.getData();
        callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                for (byte[] page : camera.handle(type, data)) {
                    deliver(new IOCtrlReturnMsg(session, type + 1, page, page == null ? 0 : page.length));
                }
            }
        });
    }

    /** Starts the live view of the session into the helper's view. */
    public void sendStartVideo(RPVideoViewHelper helper) {
        if (sid == -1 || helper == null) {
            return;
        }
        videoHelper = helper;
        helper.showVideo();
    }

    public void sendStopVideo() {
        RPVideoViewHelper helper = videoHelper;
        videoHelper = null;
        if (helper != null) {
            helper.endVideo();
        }
    }

    private void reply(final IOCtrlReturnMsg msg) {
        callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                deliver(msg);
            }
        });
    }

    private void deliver(IOCtrlReturnMsg msg) {
        RPToolCallbackListener l = listener;
        if (l != null) {
            l.handleRPToolCallback(msg);
        }
    }
}
