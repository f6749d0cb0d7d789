package ch.evvarix.nfcapp.model.ui;

import ch.evvarix.nfcapp.profile.DeviceProperty;

import java.util.List;

/**
 * A part of a screen (section or parameter) that an isVisible function can hide.
 */
public interface VisibleElement {
    JavaScriptFunction getIsVisible();

    List<DeviceProperty> getInputDeviceProperties();

    List<DeviceProperty> getOutputDeviceProperties();
}
