package app.mp

/**
 * Answer of the NFC protocol query: whether the device behind the tag is powered, and for a
 * powered device the NFC protocol version and, where the protocol has one, the model pool id of
 * the 4-byte data version header readable over the MP tunnel, and the largest MP tunnel command
 * the tag takes.
 */
enum class PowerState(val code: Int, val protocolVersion: Int, val headerOffset: Int?, val maxTunnelCommandSize: Int) {
    UNPOWERED(0x00, 0, null, 0),
    POWERED(0x01, 1, null, 0xFC),
    POWERED_WITH_HEADER(0x02, 2, 0x0010, 0xFC);

    companion object {
        @JvmStatic
        @Throws(ProtocolQueryException::class)
        fun fromCode(code: Byte): PowerState =
            values().firstOrNull { it.code == (code.toInt() and 0xFF) }
                ?: throw ProtocolQueryException(String.format("Unknown NFC protocol version 0x%02X", code))
    }
}
