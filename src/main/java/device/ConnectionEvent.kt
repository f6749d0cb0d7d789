package device

/**
 * An event of the device connection that a screen passes on to whoever follows the connection.
 */
class ConnectionEvent private constructor(val type: Type) {
    enum class Type {
        SCAN_FAILED
    }

    override fun toString() = "ConnectionEvent($type)"

    companion object {
        @JvmStatic
        fun scanFailed() = ConnectionEvent(Type.SCAN_FAILED)
    }
}
