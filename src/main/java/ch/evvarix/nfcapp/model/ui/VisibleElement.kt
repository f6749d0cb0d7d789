package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProperty

/**
 * A part of a screen (section or parameter) that an isVisible function can hide.
 */
interface VisibleElement {
    val isVisible: JavaScriptFunction?
    val inputDeviceProperties: List<DeviceProperty>
    val outputDeviceProperties: List<DeviceProperty>
}
