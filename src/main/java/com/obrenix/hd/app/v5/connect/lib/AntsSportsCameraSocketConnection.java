/*
 * Keeps one connection to the camera: a background thread opens a command socket, then sends
 * queued JSON commands one at a time and reads replies between sends. sendMessage only queues.
 * run() takes the next command while isReceivedResponse is true, clears that flag and writes the
 * command. dispatchMessageResponse sets the flag again when a matching reply or event arrives, so
 * each command waits for the previous one's answer. Replies pass through receiveMessage and
 * checkJson, which cut complete JSON objects off a text buffer and route them to the sent
 * message's callback, the registered handlers and the bound controller. start() must run before
 * sendMessage, because it creates the queue that the thread reads.
 */
package com.obrenix.hd.app.v5.connect.lib;

import android.util.Log;

import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.connect.lib.util.Logger;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.CommWife;
import com.obrenix.hd.app.v5.util.TcpWifi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AntsSportsCameraSocketConnection implements CameraCommandHandler {
    /**
     * Size in chars of each read from the command socket; a longer reply arrives over several
     * reads and is joined in strBuilder.
     */
    private static final int buffer_size = 16384;
    private static boolean debugMode = true;
    /**
     * checkJson treats only JSON objects containing this text as camera replies, and stops
     * scanning at the first object without it.
     */
    private static final String filter = "msg_id";
    private static AntsSportsCameraSocketConnection instance;
    /**
     * Port of the JSON command socket; the TcpWifi link built in initialize uses a different port.
     */
    private static final int command_port = 7878;
    /**
     * Connect timeout in ms for each command-socket attempt.
     */
    private static final int connection_timeout = 10000;
    private static final long sleep_timeout = 100;
    /**
     * Read timeout in ms set on the command socket.
     */
    private static final int so_timeout = 2000;
    /**
     * Set true when the camera accepts a session start, and cleared by close().
     */
    public static boolean sessionStart = false;
    private ConnectionController mController;
    /**
     * Command last written by the thread and still awaiting its reply; replies are matched against
     * its command id and handed to its callback.
     */
    private CameraMessage mCurrentMessage;
    private MessageHandleThread mMessageHandlerThread;
    private LinkedBlockingQueue<CameraMessage> mMessageQueue;
    /**
     * Gate for the one-command-at-a-time rule: the thread sends the next queued command only while
     * this is true. Each error path in the thread sets it back to true, so a lost reply does not
     * stall the queue.
     */
    private boolean isReceivedResponse = true;
    /**
     * Set by forceSendStopSessionMessage. Once it is true, sendMessage drops every later message
     * on this instance; a new instance created after stop() starts with it clear.
     */
    private boolean isStopSet = false;

    /**
     * Handlers that receive notification replies; the synchronized wrapper makes each add, remove
     * and indexed get atomic.
     */
    private List<CameraMessageCallback> mHandlerList = Collections
            .synchronizedList(new ArrayList<CameraMessageCallback>());

    /**
     * Queue membership uses CameraMessage.equals, which compares only the command id. A command id
     * not yet queued is always added; a repeat of one already waiting is added too, except
     * AMBA_GET_RECORD_TIME, whose repeats are dropped while one is still waiting.
     */
    private void addMessage(CameraMessage msg) {
        if (!mMessageQueue.contains(msg)) {
            mMessageQueue.add(msg);
            Log.e("req_add",msg.getMessageContent());
        } else if (msg.getCommand() != AmbaCommand.AMBA_GET_RECORD_TIME) {
            mMessageQueue.add(msg);
            if (debugMode) {
                Log.d("req_add", msg.toString());
            }
        }
    }

    /**
     * Tears down what a session holds: the data socket, the handler thread with its sockets, and
     * the queue. It then resets the reply gate and sessionStart so that a later start() begins
     * with nothing in flight. The thread reference is dropped at once; the thread itself ends once
     * its loop sees stop.
     */
    private void close() {
        AmbaCameraDataConnection.closeOldDataSocket();

        if (mMessageHandlerThread != null && mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread.stop = true;
            mMessageHandlerThread.closeSocket();
            mMessageHandlerThread = null;
        }

        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue = null;
        }

        isReceivedResponse = true;
        mCurrentMessage = null;
        sessionStart = false;
    }

    /**
     * Creates the instance on the first call. After stop() has cleared it, the next call builds a
     * new object with an empty handler list and no controller.
     */
    public static AntsSportsCameraSocketConnection getInstance() {
        if (instance == null) {
            syncInit();
        }

        return instance;
    }

    private static void syncInit() {
        if (instance == null) {
            instance = new AntsSportsCameraSocketConnection();
        }
    }

    @Override
    public void bindController(ConnectionController controller) {
        mController = controller;
    }

    /**
     * Drops pending commands but not the one already sent and awaiting its reply.
     */
    public void clearMessageQueue() {
        if (this.mMessageQueue != null) {
            this.mMessageQueue.clear();
        }
    }

    /**
     * Writes the message at once on the caller's thread, skipping both the queue and the wait for
     * a previous reply, and then blocks sendMessage for the rest of this instance's life. Does
     * nothing when no handler thread is running.
     */
    public void forceSendStopSessionMessage(CameraMessage message) {
        if (mMessageHandlerThread != null && mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread.sendCommand(message);
            isStopSet = true;
        }
    }

    /**
     * Codes are dropped while no controller is bound.
     */
    public void notifyAllController(int notificationCode) {
        if (mController != null) {
            mController.onConnectionNotify(notificationCode);
        }
    }

    @Override
    public void registerNotificationHandler(CameraMessageCallback callbackHandler) {
        // Null and duplicates are ignored, so this list notifies each handler at most once per
        // notification.
        if (callbackHandler != null && !mHandlerList.contains(callbackHandler)) {
            mHandlerList.add(callbackHandler);
        }
    }

    @Override
    public void sendMessage(CameraMessage msg) {
        Log.e("发送123", msg.toJsonObject().toString());
        // Dropped before start() has created the queue, or after a forced stop-session message.
        if (mMessageQueue != null && !isStopSet) {
            addMessage(msg);
        }
    }

    /**
     * 接收数据
     */
    public byte[] recv(int len) {
        // Starts a handler thread if none is alive, then reads from the TcpWifi link that the
        // thread creates in initialize().
        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
        return mMessageHandlerThread.recv(len);
    }

    @Override
    public void start() {

        // Closing first means a repeated start() replaces the old thread and queue instead of
        // running two of them.
        close();

        // The queue must exist before the thread starts, because run() reads it on every pass.
        if (mMessageQueue == null) {
            mMessageQueue = new LinkedBlockingQueue<CameraMessage>();
        }

        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
    }

    @Override
    public void stop() {
        close();
        // Clearing the singleton makes the next getInstance() return a fresh object, so isStopSet,
        // handlers and the controller do not carry over.
        instance = null;
    }

    @Override
    public void unBindController(ConnectionController controller) {
        // The argument is not checked: whatever controller is bound is removed.
        mController = null;
    }

    @Override
    public void unRegisterNotificationHandler(CameraMessageCallback callbackHandler) {
        if (callbackHandler != null && mHandlerList.contains(callbackHandler)) {
            mHandlerList.remove(callbackHandler);
        }
    }

    /**
     * One thread per session: it connects in initialize() and then alternates between sending and
     * reading in run() until stop is set, or ends at once if initialize fails.
     */
    class MessageHandleThread extends Thread {
        /**
         * Matches one brace-delimited object whose body may hold objects nested one level deep and
         * arrays of such flat objects; deeper nesting is not matched. The pattern has two capture
         * groups.
         */
        private static final String regex = "\\{[^\\{\\}]*(\\{[^\\{\\}]*\\}[^\\{\\}]*)*(\\[\\{[^\\{\\}]*\\}\\][^\\{\\}]*)*\\}";
        private char[] cbuf;
        private Logger logger;
        private Pattern pattern;
        private InputStreamReader receiver;
        private OutputStreamWriter sender;
        private Socket socket;
        /**
         * Set by close(); ends the connect wait, the retry loop and the main loop.
         */
        private boolean stop;
        private StringBuilder strBuilder;
        /**
         * Session token taken from the camera's session-start reply and added to every command. It
         * is -1 until then, and session start itself always sends 0.
         */
        private int token = -1;

        /**
         * 检查 Json 数据的合法
         */
        private void checkJson(String jsonStr) {
            // Scans a snapshot of the buffer for complete objects in order, dispatching each one
            // that holds msg_id. Because the pattern has two groups, groupCount() is always above
            // 1 and i is always 0, so each dispatched object removes its own length from the front
            // of strBuilder. Example: the buffer {"msg_id":1,"rval":0} is 21 chars; it matches
            // whole, is dispatched, and delete(0, 21) leaves the buffer empty.
            Matcher matcher = pattern.matcher(jsonStr);
            String str = null;
            int i = 0;
            if (debugMode) {
                Log.d("message",jsonStr);
            }
            try {
                while (matcher.find()) {
                    str = matcher.group();
                    if (str.contains(filter)) {
                        i = matcher.start();
                        if (matcher.groupCount() > 1) {
                            i = 0;
                        }

                        dispatchMessageResponse(str);
                        strBuilder.delete(i, str.length());
                    } else {
                        break;
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is still cut from the buffer, and the gate
                // reopens so the queue keeps moving.
                strBuilder.delete(i, str.length());
                isReceivedResponse = true;
                logger.log("error:",e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                isReceivedResponse = true;
                logger.log("error:",e.getMessage());
            }
        }

        /**
         * 关闭TCP socket 连接
         */
        private void closeSocket() {
            try {
                // Also ends a connect to the data port that is still waiting for the camera.
                if (tcp != null) {
                    tcp.disconnect();
                }
                // Closing the socket also makes a read that is blocked in the handler thread fail,
                // so the loop can reach its stop check.
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 解析接收到的 Json 数据
         */
        private void dispatchMessageResponse(String json) throws JSONException, IOException {

            if (json == null && mCurrentMessage == null) {
                isReceivedResponse = true;
                return;
            }
            JSONObject jsonObj = new JSONObject(json);

            Log.e("接收123", jsonObj.toString());

            if (debugMode) {
                Log.d("req_response", json);
            }
            logger.log("response:",json);
            String typeStr = jsonObj.optString("type");
            String param = jsonObj.optString("param");
            Log.e("", "dispatchMessageResponse:" + json + ",param = " + param);


            // Capture-start events raise AppConstant flags. These flags and the completion flags
            // below are set even when no command is awaiting a reply.
            if (typeStr.equals("start_photo_capture")) {
                AppConstant.STARTPHOTOCAPTURE = true;

            } else if (typeStr.equals("start_video_record")) {
                AppConstant.STARTVIDEORECORD = true;

            } else if (typeStr.equals("start_timelapse_photo")) {
                AppConstant.STARTAUTOPHOTO = true;
            }

            // Completion events also store the reply's param in COMPLETEFILEPATH.
            if (typeStr.equals("burst_complete")) {
                AppConstant.BURSTCOMPLETE = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (typeStr.equals("photo_taken")) {
                AppConstant.PHOTOTAKEN = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (typeStr.equals("precise_cont_complete")) {
                AppConstant.PRECISECONTCOMPLETE = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (typeStr.equals("video_record_complete")) {
                AppConstant.VIDEORECORDCOMPLETE = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (typeStr.equals("continue_burst_complete")) {
                AppConstant.PHOTOBURSTCOMPLETE = true;
            } else if (typeStr.equals("complete_timelapse_photo")) {
                AppConstant.PHOTOAUTOCOMPLETE = true;
            }

            if (typeStr.equals("self_capture_stop")) {
                AppConstant.SELFCAPTURESTOP = true;
            }

            // optInt gives 0 when msg_id is missing.
            int msgId = jsonObj.optInt("msg_id");

            // The camera's session-holder query is answered with rval 0 through the queue. The
            // method returns before the current command is touched, so this query never completes
            // a pending command.
            if (msgId == AmbaCommand.AMBA_QUERY_SESSION_HOLDER) {
                CameraMessage heartBeat = new CameraMessage(AmbaCommand.AMBA_QUERY_SESSION_HOLDER, null);
                heartBeat.put("rval", 0);
                sendMessage(heartBeat);
                return;
            }

            // A reply is accepted if its msg_id equals the last sent command, or if its type is
            // one of these event kinds. A message that comes before any command was sent has no
            // one to go to and is dropped.
            if (mCurrentMessage == null) {
                return;
            }
            if (mCurrentMessage.getCommand() == jsonObj.optInt("msg_id") ||
                    typeStr.equals("PHOTO_pressed") ||
                    jsonObj.optString("type").startsWith("complete_") || jsonObj.optString("type").startsWith("switch_to") || jsonObj.optString("type").startsWith("continue_burst_")
                    || (jsonObj.optString("type").startsWith("start_timelapse_photo"))) {
                // Reopens the gate so that run() can send the next queued command.
                isReceivedResponse = true;
                // For an app_status setting query, the reply's param is kept in
                // GlobalApp.app_status.
                if (mCurrentMessage.getCommand() == AmbaCommand.AMBA_GET_SETTING && "app_status".equals(mCurrentMessage.get("type"))) {
                    GlobalApp.app_status = param;
                }
                // Everything below, session setup included, runs only when the sent message
                // carries a callback.
                if (mCurrentMessage.getCallBack() != null) {
                    if (msgId == AmbaCommand.AMBA_START_SESSION) {
                        // Both rval and param, the token, must be non-negative. optInt yields 0
                        // for a missing field, so a reply without them is accepted with token 0.
                        if (jsonObj.optInt("rval") >= 0 && jsonObj.optInt("param") >= 0) {
                            // The data socket is opened and the token stored before the reset
                            // message is queued, so sendCommand adds this token to it.
                            initDataSocket();
                            sessionStart = true;
                            token = jsonObj.optInt("param");
                            notifyAllController(ConnectionController.CONNECTION_SUCCESS);
                            CameraMessage myMessage = new CameraMessage(AmbaCommand.AMBA_BOSS_RESETVF, null);
                            myMessage.put("token", token);
                            myMessage.put("param","none_force");
                            sendMessage(myMessage);

                        } else {
                            mCurrentMessage.getCallBack().onReceiveErrorMessage(mCurrentMessage, jsonObj);
                        }
                    } else if (msgId == AmbaCommand.AMBA_NOTIFICATION) {
                        if (mCurrentMessage.getCallBack() != null) {
                            mCurrentMessage.getCallBack().onReceiveNotification(jsonObj);
                        }
                        // Every registered handler other than the sent message's own callback also
                        // gets the notification, so this loop does not tell that callback a second
                        // time.
                        for (int i = 0; i < mHandlerList.size(); i++) {
                            CameraMessageCallback callback = mHandlerList.get(i);
                            if (callback != mCurrentMessage.getCallBack()) {
                                callback.onReceiveNotification(jsonObj);
                            }
                        }
                        if (typeStr.equals("PHOTO_pressed")) {
                            mCurrentMessage.getCallBack().onReceiveNotification(jsonObj);
                        }
                    }

                    // Runs for every accepted reply, including the session-start and notification
                    // replies handled above: rval 0 goes to onReceiveMessage and any other value
                    // to onReceiveErrorMessage.
                    if (jsonObj.optInt("rval") == 0) {
                        mCurrentMessage.getCallBack().onReceiveMessage(mCurrentMessage, jsonObj);
                    } else {
                        mCurrentMessage.getCallBack().onReceiveErrorMessage(mCurrentMessage, jsonObj);
                    }

                }
            }
        }

        /**
         * 初始化数据 socket 连接
         */
        private void initDataSocket() {
            try {
                // Any earlier data socket is closed before a new one is requested. A failure is
                // only logged, so session start goes ahead without it.
                AmbaCameraDataConnection.closeOldDataSocket();
                AmbaCameraDataConnection.getDataSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 初始化命令 socket
         */
        TcpWifi tcp;
        /**
         * Becomes true once the TcpWifi link reports CONNECTED.
         */
        boolean tcpConnected;
        /**
         * Connects the TcpWifi link first and waits for it, then opens the command socket in up to
         * five attempts. A SocketTimeoutException uses up an attempt and retries at once. Any
         * other failure leaves the count unchanged and waits one second, so such failures repeat
         * until stop is set. Returns true only when the command socket has connected.
         */
        private boolean initialize() {
            tcp = new TcpWifi(AppConstant.ambaHost(), 8787, 60 * 1000, 5 * 1000, 5 * 1000);
            tcpConnected = false;

            try {
                tcp.connect();
            } catch (Exception ee) {
                // The camera was not reached before the link was closed (stop): the failure is
                // reported and the thread ends.
                ee.printStackTrace();
                return false;
            }

            // Left once TcpWifi reports CONNECTED, or when the thread is stopped.
            while (!tcpConnected && !stop) {
                if (tcp.getConnectStatus() == CommWife.ConnectStatus.CONNECTED) {
                    tcpConnected = true;
                    Log.e("", "===tcp CONNECTED===");
                }
            }
            boolean result = false;
            int count = 5;
            while (count > 0 && !stop) {
                try {
                    socket = new Socket();
                    InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(AppConstant.ambaHost()), command_port);
                    socket.setTcpNoDelay(true);
                    socket.setTrafficClass(0x14);
                    socket.setKeepAlive(true);
                    socket.setPerformancePreferences(0, 1, 1);
                    socket.setSoTimeout(so_timeout);
                    socket.setReuseAddress(true);
                    socket.connect(addr, connection_timeout);

                    // The readers, the pattern, the char buffer and an empty text buffer are made
                    // new for each connection, so nothing from an earlier session is parsed.
                    receiver = new InputStreamReader(socket.getInputStream());
                    sender = new OutputStreamWriter(socket.getOutputStream());

                    pattern = Pattern.compile(regex);
                    cbuf = new char[buffer_size];
                    strBuilder = new StringBuilder();

                    // The gate starts open, so the first queued command is sent right away.
                    isReceivedResponse = true;
                    result = true;
                    logger = new Logger(debugMode);
                    break;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    count--;
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            return result;
        }

        /**
         * 接收 socket 消息
         */
        private void receiveMessage() {
            try {
                // With no data waiting, the thread sleeps 50 ms and returns, so run() checks the
                // queue again instead of blocking on a read.
                if (!receiver.ready()) {
                    TimeUnit.MILLISECONDS.sleep(50);
                    return;
                }

                int len = receiver.read(cbuf);
                if (len != -1 && !stop) {
                    strBuilder.append(cbuf, 0, len);

                    // Only a buffer that starts with { and ends with } is scanned; a reply split
                    // across reads stays in the buffer until a later read ends on a closing brace.
                    if (strBuilder.charAt(0) == '{' && strBuilder.charAt(strBuilder.length() - 1) == '}') {
                        checkJson(strBuilder.toString());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                isReceivedResponse = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null when the read throws, including before initialize() has created the link.
         */
        public byte[] recv(int len) {
            byte[] bytes = null;
            try {
                bytes = tcp.recv(len);
                Log.e("", "recv a = " + bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }

        @Override
        public void run() {
            super.run();
            if (initialize()) {
                while (!stop) {
                    // Example with commands A and B queued: A is sent and the gate closes; the
                    // loop then reads until A's reply reopens the gate, and only then sends B.
                    if (mMessageQueue.size() > 0 && isReceivedResponse) {
                        mCurrentMessage = mMessageQueue.poll();
                        isReceivedResponse = false;
                        sendCommand(mCurrentMessage);
                    } else {
                        receiveMessage();
                    }
                }
            } else {
                // The controller learns of a failed connect only as CONNECTION_FAILD; the thread
                // then ends.
                notifyAllController(ConnectionController.CONNECTION_FAILD);
            }

        }

        public void sendCommand(CameraMessage msg) {


            try {
                // Session start always goes out with token 0, because no token exists yet.
                if (msg.getCommand() == AmbaCommand.AMBA_START_SESSION) {
                    msg.put("token", 0);
                }
                //心跳状态 token设置为本地token
                else if (msg.getCommand() == AmbaCommand.AMBA_QUERY_SESSION_HOLDER) {
                    // The gate reopens at once, so the next queued command does not wait for a
                    // reply to this one.
                    msg.put("token", token);
                    isReceivedResponse = true;
                }
                else {
                    msg.put("token", token);
                }
                JSONObject jsonObject = msg.toJsonObject();
                sender.write(jsonObject.toString());
                sender.flush();
                logger.log("req:",jsonObject.toString());
                if (debugMode) {
                    Log.d("req",jsonObject.toString());
                }

            } catch (IOException e) {
                // On a write failure the gate reopens and the controller is told CONNECTION_FAILD;
                // the thread keeps running.
                isReceivedResponse = true;
                logger.log("error:",e.getMessage());
                notifyAllController(ConnectionController.CONNECTION_FAILD);
                msg.put("token", token);
                e.printStackTrace();
            }
        }
    }
}
