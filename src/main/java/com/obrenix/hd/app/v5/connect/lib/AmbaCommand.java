/*
 * Holds one request for a device control protocol as a numeric message id plus key/value fields,
 * and turns it into JSON with the id under msg_id. Callers construct it with one of the id
 * constants, add fields with put, then call toJsonObject.
 */
package com.obrenix.hd.app.v5.connect.lib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层交互协议
 * 
 */
public class AmbaCommand {
	public static final int AMBA_GET_SETTING = 0x1;

	public static final int AMBA_SET_SETTING = 0x2;

	public static final int AMBA_GET_ALL_CURRENT_SETTINGS = 0x3;

	public static final int AMBA_FORMAT = 0x4;

	public static final int AMBA_GET_SPACE = 0x5;

	public static final int AMBA_GET_SINGLE_SETTING_OPTIONS = 0x9;

	public static final int AMBA_NOTIFICATION = 0x7;

	public static final int AMBA_GET_BATTERY_LEVEL = 0xd;

	public static final int AMBA_DIGITAL_ZOOM = 0xe;

	public static final int AMBA_DIGITAL_ZOOM_INFO = 0xf;

	public static final int AMBA_CHANGE_BITRATE = 0x10;

	public static final int AMBA_SD_TYPE = 0x1000001;

	public static final int AMBA_SD_SPEED = 0x1000002;

	public static final int AMBA_QUERY_SESSION_HOLDER = 0x701;

	public static final int AMBA_GET_THUMB = 0x401;

	public static final int AMBA_GET_MEDIAINFO = 0x402;

	public static final int AMBA_RECORD_START = 0x201;

	public static final int AMBA_RECORD_STOP = 0x202;

	public static final int AMBA_TAKE_PHOTO = 0x301;

	public static final int AMBA_STOP_VF = 0x104;

	public static final int AMBA_CONTINUE_CAPTURE_STOP = 0x302;

	public static final int AMBA_DEL_FILE = 0x501;

	public static final int AMBA_CD = 0x503;

	public static final int AMBA_LS = 0x502;

	public static final int AMBA_GET_FILE = 0x505;

	public static final int AMBA_CANCEL_GET_FILE = 0x507;

	public static final int AMBA_START_SESSION = 0x101;

	public static final int AMBA_STOP_SESSION = 0x102;

	public static final int AMBA_BOSS_RESETVF = 0x103;

	public static final int AMBA_GET_RECORD_TIME = 0x203;

	public static final int AMBA_UNKNOW = 0x5000001;

	private int command;

	private Map<String, Object> data = new HashMap<String, Object>();

	public AmbaCommand(int command) {
		super();
		this.command = command;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on command. The data map is set at construction and never
		// reassigned, so the both-null branch cannot fire and field contents are never compared,
		// which matches hashCode.
		boolean equals = true;
		if (this != obj) {
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AmbaCommand other = (AmbaCommand) obj;
			if (command != other.command)
				equals = false;
			if (data == null && other.data == null)
				equals = false;
		}
		return equals;
	}

	/**
	 * 获取协议ID
	 */
	public int getCommand() {
		return command;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, command 0x101 (257) gives 31 + 257 = 288.
		result = prime * result + command;
		return result;
	}

	public void put(String key, Object value) {
		// A second put with the same key replaces the earlier value, and HashMap keeps no
		// insertion order.
		data.put(key, value);
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("msg_id", command);
			// Fields are written after msg_id, so a field named msg_id would replace the id.
			for (String key : data.keySet()) {
				json.put(key, data.get(key));
			}
		} catch (JSONException e) {
			// On a JSONException the error is printed and the object built so far is returned.
			e.printStackTrace();
		}
		return json;
	}
}
