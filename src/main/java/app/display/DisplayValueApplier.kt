package app.display

import app.device.config.ConfigurationListener
import app.device.config.ConfigurationUi
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.config.impl.DisplayValueMapper
import ch.evvarix.nfcapp.model.ui.DisplayParameter

/**
 * This class passes the configuration change to the UI model and to [DisplayValueMapper] for every parameter
 * that has a display value function.
 */
class DisplayValueApplier(
    private val configurationUiModel: ConfigurationUi,
    private val changeSetCalculator: DisplayValueMapper
) : ConfigurationListener {

    override fun onConfigurationChanged(configuration: DeviceConfiguration) {
        // The UI model receives the new configuration before the mapper is asked for any display
        // value.
        configurationUiModel.configuration = configuration
        val parameters = configurationUiModel.uiProfile.getParameters()
        // Only parameters with a display value function are passed to the mapper.
        val displayValueParameters = parameters.filter { it.getDisplayValue != null }
        displayValueParameters.forEach { changeSetCalculator.currentDisplayValue(it, configuration) }
    }

}
