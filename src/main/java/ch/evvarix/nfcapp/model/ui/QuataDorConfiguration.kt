package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidQuataDor

import ch.evvarix.nfcapp.profile.DeviceProperty

/**
 * The MID activation workflow (ButtonAction.START_MID_ACTIVATION).
 */
@ValidQuataDor
data class QuataDorConfiguration(
    val midLockedCheckParameter: DisplayParameter,
    val midLockedCheckParameterActivatedValue: Any,
    val midDeviceCheckParameter: DisplayParameter,
    val midDeviceCheckParameterIsMidDeviceValue: Any,
    val activateDevice: DisplayParameter,
    val activateDeviceValue: Any,
    val commissioningTime: DisplayParameter,
    val configureSections: List<Section> = emptyList(),
    val reviewSections: List<Section> = emptyList(),
    val beforeWriteOutputDeviceProperties: List<DeviceProperty> = emptyList(),
    /** Sets the before-write properties' values before the activation is written. */
    val beforeWriteSetDeviceValues: JavaScriptFunction = JavaScriptFunction(""),
    /** Milliseconds the device is given to activate before its result is read. */
    val timerDuration: Long = 60_000,
)
