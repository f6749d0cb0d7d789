package app.display

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.DeviceProperty

/**
 * The result of one change to a configuration: the device property values to set, and the
 * display parameters whose shown value changes with them (with their new display values).
 */
class ChangeSet(
    deviceProperties: Map<DeviceProperty, Any?>,
    displayParameters: Map<DisplayParameter, Any?>
) {
    val deviceProperties: Map<DeviceProperty, Any?> = LinkedHashMap(deviceProperties)
    val displayParameters: MutableMap<DisplayParameter, Any?> = LinkedHashMap(displayParameters)

    override fun toString(): String =
        "ChangeSet(deviceProperties=${deviceProperties.mapKeys { it.key.name }}, " +
            "displayParameters=${displayParameters.mapKeys { it.key.name }})"

    companion object {
        @JvmField
        val EMPTY = ChangeSet(emptyMap(), emptyMap())
    }
}
