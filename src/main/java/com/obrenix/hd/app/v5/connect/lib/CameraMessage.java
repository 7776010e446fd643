/*
 * Holds one camera command: a numeric id, a map of named parameters and an optional callback for
 * the reply. toJsonObject and getMessageContent turn it into JSON, with the id under msg_id and
 * each parameter as a field. Equality and hashing use only the id, which lets a queue treat
 * messages for the same command as duplicates.
 */
package com.obrenix.hd.app.v5.connect.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMessage
{
    /**
     * Shared by every instance, so reading or setting any message's reply flag briefly locks out
     * all other messages.
     */
    private static final Object mutex = new Object();
    private int command;
    private Map<String, Object> data;
    private CameraMessageCallback messageCallback;
    private volatile boolean isReceivedResponse;

    public CameraMessage()
    {
        // The command id stays 0 until setCommand is called.
        this.data = new HashMap();
    }

    public CameraMessage(int command)
    {
        this.command = command;
        this.data = new HashMap();
    }

    public CameraMessage(int command, CameraMessageCallback callback)
    {
        this.command = command;
        this.data = new HashMap();
        this.messageCallback = callback;
    }

    /**
     * Compares class and command id only. Parameters and callback are ignored, so two messages for
     * the same command with different values are equal.
     */
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }
        boolean flag = true;
        CameraMessage message = (CameraMessage) other;
        if (this.command != message.command)
        {
            flag = false;
        }
        if (this.data == null && message.data == null)
        {
            flag = false;
        }
        return flag;
    }

    public Object get(String key)
    {
        return this.data.get(key);
    }

    public int getCommand()
    {
        return this.command;
    }

    public CameraMessageCallback getCallBack() {
        return messageCallback;
    }

    /**
     * Builds the same JSON as toJsonObject, but as text, and returns null if a put fails. msg_id
     * is written first, so a parameter named msg_id replaces it.
     */
    public String getMessageContent()
    {
        String s = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("msg_id", Integer.valueOf(this.command));
            Iterator iterator = this.data.keySet().iterator();
            while (true)
            {
                if (!iterator.hasNext())
                {
                    s = json.toString();
                    break;
                }
                String key = (String) iterator.next();
                json.put(key, this.data.get(key));
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return s;
    }

    public int hashCode()
    {
        // Depends only on the command, matching equals; for command 5 it gives 31 * 36 = 1116.
        return 31 * (31 + this.command) + 0;
    }

    public boolean isReceivedResponse()
    {
        synchronized (mutex)
        {
            return this.isReceivedResponse;
        }
    }

    public void put(String key, Object value)
    {
        this.data.put(key, value);
    }

    public void setCommand(int command)
    {
        this.command = command;
    }

    public void setCallback(CameraMessageCallback callback)
    {
        this.messageCallback = callback;
    }

    public void setReceivedResponse(boolean receivedResponse)
    {
        synchronized (mutex)
        {
            this.isReceivedResponse = receivedResponse;
        }
    }

    /**
     * Field order follows HashMap iteration, not the order of put calls. A JSONException is only
     * logged, and the fields added so far are returned.
     */
    public JSONObject toJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("msg_id", Integer.valueOf(this.command));
            Iterator iterator = this.data.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                json.put(key, this.data.get(key));
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    public String toString()
    {
        return "CameraMessage [command=" + this.command + "]";
    }
}
