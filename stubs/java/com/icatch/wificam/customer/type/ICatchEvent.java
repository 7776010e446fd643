package com.icatch.wificam.customer.type;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) event, identified by its event id.
 */
public class ICatchEvent {

    private final int eventID;

    public ICatchEvent(int eventID) {
        this.eventID = eventID;
    }

    public int getEventID() {
        return eventID;
    }
}
