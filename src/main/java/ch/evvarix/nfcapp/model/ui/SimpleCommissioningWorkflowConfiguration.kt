package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidSimpleCommissioningConfiguration

/**
 * Simple commissioning (ButtonAction.SIMPLE_COMMISSIONING): the configuration of a read device is
 * copied to other devices, except the excluded parameters.
 */
@ValidSimpleCommissioningConfiguration
data class SimpleCommissioningWorkflowConfiguration(
    val displayParameterGroups: List<List<DisplayParameter>>? = null,
    val excludeDisplayParameters: List<DisplayParameter> = emptyList(),
    val overriddenDeviceProperties: List<String> = emptyList(),
    val devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget: List<String>? = null,
    val successMessageNameDeviceProperty: String,
    val successMessageSerialNumberDeviceProperty: String,
    val successPicture: String? = null,
)
