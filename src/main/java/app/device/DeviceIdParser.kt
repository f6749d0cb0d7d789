package app.device

/**
 * Reads the [DeviceId] from the hex digits of the firmware answer.
 */
object DeviceIdParser {
    fun parse(hex: String): DeviceId {
        require(hex.isNotEmpty() && hex.length % 2 == 0 && hex.all { Character.digit(it, 16) >= 0 }) {
            "Firmware answer is not hex: '$hex'"
        }
        return DeviceId(hex.uppercase())
    }
}
