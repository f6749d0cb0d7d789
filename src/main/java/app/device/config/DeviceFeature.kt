package app.device.config

/**
 * These features are checked through DeviceConfiguration.supportsFeature, which answers false when
 * no meta data is set.
 */
enum class DeviceFeature {

    NFC_SILENCE_FLAG,

    /**
     * Indicates whether this device is a demo device.
     */
    IS_DEMO_DEVICE,

}
