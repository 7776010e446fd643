/*
 * Receives replies to a sent message, split into success and error, and unsolicited camera
 * notifications.
 */
package com.obrenix.hd.app.v5.connect.lib;

import org.json.JSONObject;

public interface CameraMessageCallback
{
    void onReceiveErrorMessage(CameraMessage message, JSONObject response);
    void onReceiveMessage(CameraMessage message, JSONObject response);
	void onReceiveNotification(JSONObject notification);
}
