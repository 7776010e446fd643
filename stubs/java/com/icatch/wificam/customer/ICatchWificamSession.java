package com.icatch.wificam.customer;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) session with a camera: once prepared
 * it hands out the clients for properties, control, fixed information and preview. The camera is
 * {@link WificamCamera}, kept in memory, so no traffic leaves the process; a camera that is
 * switched off opens no session and drops the open ones.
 */
public class ICatchWificamSession {

    private final WificamCamera camera;
    private volatile String cameraAddress;
    private final ICatchWificamProperty propertyClient;
    private final ICatchWificamControl controlClient;
    private final ICatchWificamInfo infoClient;
    private final ICatchWificamPreview previewClient;

    public ICatchWificamSession() {
        camera = WificamCamera.get();
        propertyClient = new ICatchWificamProperty(camera);
        controlClient = new ICatchWificamControl(camera);
        infoClient = new ICatchWificamInfo(camera);
        previewClient = new ICatchWificamPreview(camera);
    }

    /** Opens the session with the camera at {@code cameraAddress}; false when no camera answers. */
    public boolean prepareSession(String cameraAddress) {
        if (cameraAddress == null || !camera.isOn()) {
            return false;
        }
        this.cameraAddress = cameraAddress;
        return true;
    }

    /** True while the session is open and the camera answers. */
    public boolean checkConnection() {
        return cameraAddress != null && camera.isOn();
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
