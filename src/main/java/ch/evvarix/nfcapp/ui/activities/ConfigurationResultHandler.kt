/*
 * Maps the result of a configuration-edit activity back onto a ConfigurationUi. Only request code
 * 12, result code 1 and non-null data are handled. The returned bundle is rebuilt into a
 * DeviceConfiguration and shown through showFilteredConfiguration, with the edited side limited by
 * the overwrite flag.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import app.device.config.DeviceConfiguration

class ConfigurationResultHandler {

    companion object {


        /**
         * A linear search that relies on DeviceProperty equality.
         */
        private fun isPropertyIncluded(filteredProperties: List<DeviceProperty>, deviceProperty: DeviceProperty): Boolean {
            return filteredProperties.contains(deviceProperty)
        }

        @JvmStatic
        fun handleConfigEditResult(activity: Activity, ui: ConfigurationUi, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == 12 && resultCode == 1 && data != null) {
                val updatedConfig = data.getBundleExtra("updatedConfig")
                // A missing flag counts as false.
                val overwriteConfig = data.getBooleanExtra("overwriteEdited", false)
                if (updatedConfig != null) {
                    // The cast throws if the bundle rebuilds into a BundleData that is not a
                    // DeviceConfiguration.
                    val deviceConfig = BundleData.create<BundleData<*>>(updatedConfig, activity) as DeviceConfiguration
                    // With overwriteEdited true every profile property passes. With false only the
                    // properties the editor reports as not visible pass, so a profile of [A
                    // visible, B hidden] gives [B].
                    val filteredProperties = ui.editedConfiguration.profile.properties
                            .filter { deviceProperty -> overwriteConfig || !ui.configurationEditor.isPropertyVisible(deviceProperty) }
                    ui.showFilteredConfiguration(deviceConfig, DevicePropertyFilter.ALL_PROPERTIES, DevicePropertyFilter { deviceProperty -> isPropertyIncluded(filteredProperties, deviceProperty) })
                }
            }
        }


    }

}
