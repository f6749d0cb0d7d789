package app.device

/**
 * Firmware identification of a device, as its MP firmware request answers it (hex digits).
 */
data class DeviceId(val firmware: String) {
    override fun toString(): String = firmware
}
