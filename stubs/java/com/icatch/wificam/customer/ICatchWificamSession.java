package com.icatch.wificam.customer;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) session with a camera: once prepared
 * it hands out the clients for properties, control, fixed information and preview. The camera is
 * {@link WificamCamera}, kept in memory, so no traffic leaves the process.
 */
public class ICatchWificamSession {

    private volatile String cameraAddress;
    private final ICatchWificamProperty propertyClient;
    private final ICatchWificamControl controlClient;
    private final ICatchWificamInfo infoClient;
    private final ICatchWificamPreview previewClient;

    public ICatchWificamSession() {
        propertyClient = new ICatchWificamProperty(WificamCamera.CAMERA);
        controlClient = new ICatchWificamControl(WificamCamera.CAMERA);
        infoClient = new ICatchWificamInfo(WificamCamera.CAMERA);
        previewClient = new ICatchWificamPreview(WificamCamera.CAMERA);
    }

    /** Opens the session with the camera at {@code cameraAddress}. */
    public boolean prepareSession(String cameraAddress) {
        if (cameraAddress == null) {
            return false;
        }
        this.cameraAddress = cameraAddress;
        return true;
    }

    /** True while the session is open. */
    public boolean checkConnection() {
        return cameraAddress != null;
    }

    public ICatchWificamProperty getPropertyClient() {
        return propertyClient;
    }

    public ICatchWificamControl getControlClient() {
        return controlClient;
    }

    public ICatchWificamInfo getInfoClient() {
        return infoClient;
    }

    public ICatchWificamPreview getPreviewClient() {
        return previewClient;
    }
}
