/*
 * Writes a changed device configuration over the NFC session and hands the verified result to a
 * configuration listener before returning it. The public constructor builds the default validator
 * and passes it to the private one. writeConfig chooses two property filters: one holding just the
 * changed properties, and one from getPropertyFilter that depends on an application preference.
 */
package app.device.command

import app.command.DeviceCommand
import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationValidator
import app.connection.NfcDeviceSession
import app.device.config.ConfigurationListener
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.LogManager
import com.google.common.util.concurrent.ListeningExecutorService
import java.util.concurrent.Executor

class ConfigWriteController private constructor(
    private val supportedDeviceFilter: ConfigurationValidator,
    private val devComm: NfcDeviceSession,
    private val applicationPreferences: ApplicationPreferences,
    private val javaScriptPreComputer: ConfigurationListener,
    commandExecutor: ListeningExecutorService,
    uiExecutor: Executor,
    backgroundExecutor: Executor,
) : DeviceCommand<DeviceConfiguration, DeviceConfiguration>(
    false,
    commandExecutor,
    uiExecutor,
    backgroundExecutor,
) {

    companion object {
        private val log = LogManager.TagLogger(ConfigWriteController::class.java)

        private val isOnDevice = DevicePropertyFilter { it.isOnDevice }
        /**
         * Keeps only properties that were changed in the configuration and are stored on the device.
         */
        private fun isDirtyOnDevice(configuration: DeviceConfiguration) =
            DevicePropertyFilter { configuration.isPropertyDirty(it) && it.isOnDevice }
    }

    constructor(
        devComm: NfcDeviceSession,
        applicationPreferences: ApplicationPreferences,
        commandExecutor: ListeningExecutorService,
        uiExecutor: Executor,
        backgroundExecutor: Executor,
        javaScriptPreComputer: ConfigurationListener,
    ) : this(
        ConfigurationValidator.createDefault(),
        devComm,
        applicationPreferences,
        javaScriptPreComputer,
        commandExecutor,
        uiExecutor,
        backgroundExecutor,
    )

    override fun writeConfig(configToWrite: DeviceConfiguration): DeviceConfiguration {
        log.debug("execute config write")
        // The session is disconnected before writeAndVerifyConfiguration is called on it.
        devComm.disconnect()
        return devComm.writeAndVerifyConfiguration(
            configToWrite,
            supportedDeviceFilter,
            DevicePropertyFilter.Factory.getDirtyPropertyFilter(configToWrite),
            getPropertyFilter(configToWrite),
            CloudEventLoggingSettings.disabled,
        ).also { javaScriptPreComputer.onConfigurationChanged(it) }
    }

    /**
     * With the read-back-all preference on, this returns every on-device property; otherwise it
     * returns only the dirty ones, so the fourth filter argument grows or shrinks with the
     * preference.
     */
    fun getPropertyFilter(configuration: DeviceConfiguration): DevicePropertyFilter =
        if (applicationPreferences.isReadbackAllEnabled) isOnDevice else isDirtyOnDevice(configuration)
}
