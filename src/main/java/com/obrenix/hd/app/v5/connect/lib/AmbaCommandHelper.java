package com.obrenix.hd.app.v5.connect.lib;

/**
 * The screens' way to the camera: each method builds one command for the shared command link
 * (AntsSportsCameraSocketConnection) and queues it. The reply reaches the callback given to the
 * constructor, on the link's thread.
 */
public class AmbaCommandHelper {

	/** Thumbnails over TCP: tells the camera where the data link goes. */
	public static final int AMBA_GET_THUMB_TCP = 0x105;
	/** Restarts the camera's Wi-Fi with the name and password set before. */
	public static final int AMBA_WIFI_RESTART = 0x601;

	private final CameraMessageCallback callback;

	public AmbaCommandHelper(CameraMessageCallback callback) {
		this.callback = callback;
	}

	private CameraMessage message(int command) {
		return new CameraMessage(command, callback);
	}

	private void send(CameraMessage message) {
		AntsSportsCameraSocketConnection.getInstance().sendMessage(message);
	}

	/**
	 * Opens the command link (replacing any earlier one) and asks for a session. The reply's
	 * param becomes the token of every later command.
	 */
	public void startSession() {
		AntsSportsCameraSocketConnection connection = AntsSportsCameraSocketConnection.getInstance();
		connection.start();
		connection.sendMessage(message(AmbaCommand.AMBA_START_SESSION));
	}

	public void stopSession() {
		send(message(AmbaCommand.AMBA_STOP_SESSION));
	}

	/** One setting, e.g. "app_status"; the reply's param holds its value. */
	public void sendGetSetting(String type) {
		CameraMessage msg = message(AmbaCommand.AMBA_GET_SETTING);
		msg.put("type", type);
		send(msg);
	}

	public void sendSetSetting(String type, String param) {
		CameraMessage msg = message(AmbaCommand.AMBA_SET_SETTING);
		msg.put("type", type);
		msg.put("param", param);
		send(msg);
	}

	/** Every setting; the reply's param is a list of one-key objects. */
	public void sendGetAllCurrentSetting() {
		send(message(AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS));
	}

	/** Formats the card named by param (the camera's drive name). */
	public void sendFormat(String param) {
		CameraMessage msg = message(AmbaCommand.AMBA_FORMAT);
		msg.put("param", param);
		send(msg);
	}

	/** "free" or "total" space of the card, in KB. */
	public void sendGetSpace(String type) {
		CameraMessage msg = message(AmbaCommand.AMBA_GET_SPACE);
		msg.put("type", type);
		send(msg);
	}

	/** The values one setting can take; the reply lists them in "options". */
	public void sendGetSingleSettingOptions(String setting) {
		CameraMessage msg = message(AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS);
		msg.put("param", setting);
		send(msg);
	}

	public void sendGetBatteryLevel() {
		send(message(AmbaCommand.AMBA_GET_BATTERY_LEVEL));
	}

	/** Restarts the live view. */
	public void sendResetVF() {
		send(message(AmbaCommand.AMBA_BOSS_RESETVF));
	}

	/** Restarts the live view with the param the link itself sends after a session starts. */
	public void sendForceResetVF() {
		CameraMessage msg = message(AmbaCommand.AMBA_BOSS_RESETVF);
		msg.put("param", "none_force");
		send(msg);
	}

	/** Stops the live view. */
	public void sendStopVF() {
		send(message(AmbaCommand.AMBA_STOP_VF));
	}

	/** Asks for thumbnails over TCP to the phone's address ip (type "TCP"). */
	public void sendGetThumbTcp(String type, String ip) {
		CameraMessage msg = message(AMBA_GET_THUMB_TCP);
		msg.put("type", type);
		msg.put("param", ip);
		send(msg);
	}

	public void sendStartRecord() {
		send(message(AmbaCommand.AMBA_RECORD_START));
	}

	/** The reply's param is the camera path of the new clip. */
	public void sendStopRecord() {
		send(message(AmbaCommand.AMBA_RECORD_STOP));
	}

	/** The reply's param is the recorded time in seconds. */
	public void sendGetRecordTime() {
		send(message(AmbaCommand.AMBA_GET_RECORD_TIME));
	}

	public void sendTakePhoto() {
		send(message(AmbaCommand.AMBA_TAKE_PHOTO));
	}

	/** Ends a continuous (burst) capture. */
	public void sendContinueCaptureStop() {
		send(message(AmbaCommand.AMBA_CONTINUE_CAPTURE_STOP));
	}

	/**
	 * A file's thumbnail ("thumb") or key frame ("idr"); the reply gives its size, and the bytes
	 * follow on the data link (recv).
	 */
	public void sendGetThumb(String type, String path) {
		CameraMessage msg = message(AmbaCommand.AMBA_GET_THUMB);
		msg.put("type", type);
		msg.put("param", path);
		send(msg);
	}

	public void sendDeleteFile(String path) {
		CameraMessage msg = message(AmbaCommand.AMBA_DEL_FILE);
		msg.put("param", path);
		send(msg);
	}

	/**
	 * Lists a camera folder with each file's size and date; the reply holds "listing", a list of
	 * {name: "size bytes|date"} objects.
	 */
	public void sendListingWithOptions(String directory) {
		CameraMessage msg = message(AmbaCommand.AMBA_LS);
		msg.put("param", directory + " -D -S");
		send(msg);
	}

	public void sendRestartWiFis() {
		send(message(AMBA_WIFI_RESTART));
	}

	/** Reads len bytes from the data link; null if that fails. */
	public byte[] recv(int len) {
		return AntsSportsCameraSocketConnection.getInstance().recv(len);
	}
}
