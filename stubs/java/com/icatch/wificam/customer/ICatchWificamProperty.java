package com.icatch.wificam.customer;

import java.util.List;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) property client: the camera's
 * property codes, their supported and current values (numbers or texts), and setting them.
 */
public class ICatchWificamProperty {

    private final WificamCamera camera;

    ICatchWificamProperty(WificamCamera camera) {
        this.camera = camera;
    }

    public List<Integer> getSupportedProperties() {
        return camera.getSupportedProperties();
    }

    public List<Integer> getSupportedPropertyValues(int propertyCode) {
        return camera.getSupportedValues(propertyCode);
    }

    public List<String> getSupportedStringPropertyValues(int propertyCode) {
        return camera.getSupportedTexts(propertyCode);
    }

    /** -1 when the camera has no such number property. */
    public int getCurrentPropertyValue(int propertyCode) {
        return camera.getValue(propertyCode);
    }

    /** null when the camera has no such text property. */
    public String getCurrentStringPropertyValue(int propertyCode) {
        return camera.getText(propertyCode);
    }

    public boolean setPropertyValue(int propertyCode, int value) {
        return camera.setValue(propertyCode, value);
    }

    public boolean setStringPropertyValue(int propertyCode, String value) {
        return camera.setText(propertyCode, value);
    }
}
