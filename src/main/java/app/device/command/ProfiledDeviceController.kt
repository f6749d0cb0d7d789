/*
 * Reads a device's state exactly as AllPropertiesReader does, but loads the device profiles from
 * the factory before every read.
 */
package app.device.command

import app.connection.CloudEventLoggingSettings
import app.connection.NfcDeviceSession
import app.device.config.ConfigurationListener
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import com.google.common.util.concurrent.ListeningExecutorService
import java.util.concurrent.Executor

class ProfiledDeviceController(
    private val deviceProfileFactory: DeviceProfileFactory,
    devComm: NfcDeviceSession,
    javaScriptPreComputer: ConfigurationListener,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor,
) : AllPropertiesReader(devComm, javaScriptPreComputer, commandExecutor, uiExecutor, backgroundExecutor) {
    override fun createState(eventLoggingSettingsOverride: CloudEventLoggingSettings?): DeviceConfiguration {
        // Profiles are loaded before the superclass builds its state, so that state creation can
        // use them.
        deviceProfileFactory.loadDeviceProfiles()
        return super.createState(eventLoggingSettingsOverride)
    }
}
