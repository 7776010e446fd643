package com.obrenix.app.controller;

import android.os.Handler;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamListener;
import com.icatch.wificam.customer.type.ICatchEvent;
import com.obrenix.app.controller.sdkApi.SDKSession;

/**
 * Passes the SunPlus camera's events on to a Handler: each event arrives there as a message whose
 * what is the event id and whose obj is the event.
 */
public class SDKEvent {

    private final Handler handler;
    private final ICatchWificamListener listener = new ICatchWificamListener() {
        @Override
        public void eventNotify(ICatchEvent event) {
            handler.obtainMessage(event.getEventID(), event).sendToTarget();
        }
    };

    public SDKEvent(Handler handler) {
        this.handler = handler;
    }

    /** Listens for the event with this id; false without a session. */
    public boolean addEventListener(int eventId) {
        ICatchWificamControl control = SDKSession.getControlClient();
        return control != null && control.addEventListener(eventId, listener);
    }
}
