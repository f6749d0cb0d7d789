/*
 * Reads every device property through the NFC session, then passes the result to the configuration
 * listener before returning it. It serves as the read step of a ConfigurationReader built with the
 * given executors.
 */
package app.device.command

import app.connection.CloudEventLoggingSettings
import app.connection.NfcDeviceSession
import app.device.config.ConfigurationListener
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import app.command.ConfigurationReader
import com.google.common.util.concurrent.ListeningExecutorService
import java.util.concurrent.Executor

open class AllPropertiesReader(
    private val devComm: NfcDeviceSession,
    private val javaScriptPreComputer: ConfigurationListener,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor
) : ConfigurationReader<CloudEventLoggingSettings, DeviceConfiguration>(
    false,
    commandExecutor,
    uiExecutor,
    backgroundExecutor
) {
    override fun read(eventLoggingSettingsOverride: CloudEventLoggingSettings?): DeviceConfiguration {
        // The session is disconnected before the full read starts.
        devComm.disconnect()

        // A null override falls back to disabled event logging, so the read always gets non-null
        // settings.
        val eventLoggingSettings = eventLoggingSettingsOverride ?: CloudEventLoggingSettings.disabled

        val config = devComm.readConfiguration(
            DevicePropertyFilter.ALL_PROPERTIES,
            eventLoggingSettings
        )

        // The listener sees the new configuration before the caller gets it back.
        javaScriptPreComputer.onConfigurationChanged(config)

        return config
    }
}
