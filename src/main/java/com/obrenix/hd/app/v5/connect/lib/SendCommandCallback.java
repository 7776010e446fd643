/*
 * Reports a command's outcome as success or failure, along with the camera's JSON response.
 */
package com.obrenix.hd.app.v5.connect.lib;

import org.json.JSONObject;

public interface SendCommandCallback
{
    void onFail(CameraMessage message, JSONObject response);

    void onSuccess(CameraMessage message, JSONObject response);
}
