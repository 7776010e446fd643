package com.icatch.wificam.customer;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) fixed-information client.
 */
public class ICatchWificamInfo {

    private final WificamCamera camera;

    ICatchWificamInfo(WificamCamera camera) {
        this.camera = camera;
    }

    public String getCameraProductName() {
        return camera.getProductName();
    }

    public String getCameraFWVersion() {
        return camera.getFirmwareVersion();
    }
}
