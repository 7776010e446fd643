package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchMode;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) control client: camera modes, the
 * card (format, free space) and event listeners.
 */
public class ICatchWificamControl {

    private final WificamCamera camera;

    ICatchWificamControl(WificamCamera camera) {
        this.camera = camera;
    }

    public boolean isModeSupported(ICatchMode mode) {
        return camera.supportsMode(mode);
    }

    /** Empties the card; refused while the preview stream runs. */
    public boolean formatStorage() {
        return camera.formatStorage();
    }

    /** Free space on the card, in bytes. */
    public long getFreeSpace() {
        return camera.getFreeBytes();
    }

    public boolean addEventListener(int eventId, ICatchWificamListener listener) {
        if (listener == null) {
            return false;
        }
        camera.addListener(eventId, listener);
        return true;
    }
}
