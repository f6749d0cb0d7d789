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
)
