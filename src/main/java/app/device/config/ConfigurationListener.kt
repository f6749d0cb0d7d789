package app.device.config

/**
 * Has a single callback that receives the configuration that is now current.
 */
interface ConfigurationListener {

    /**
     * Called whenever the reference to the underlying [DeviceConfiguration] was changed.
     */
    fun onConfigurationChanged(configuration: DeviceConfiguration)

}
