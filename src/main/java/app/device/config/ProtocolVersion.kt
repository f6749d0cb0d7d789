/*
 * Holds a protocol, header and data version number and compares them as values, so two instances
 * are equal exactly when all three numbers match.
 */
package app.device.config

import android.annotation.SuppressLint

@SuppressLint("DefaultLocale")
class ProtocolVersion(private val protocolVersion: Int, val headerVersion: Int, val dataVersion: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProtocolVersion) return false
        if (protocolVersion != other.protocolVersion) return false
        if (headerVersion != other.headerVersion) return false
        if (dataVersion != other.dataVersion) return false
        return true
    }

    override fun hashCode(): Int {
        var result = protocolVersion
        result = 31 * result + headerVersion
        result = 31 * result + dataVersion
        return result
    }

    override fun toString(): String {
        // Prints each number in uppercase hex, e.g. (1, 10, 255) gives 0x(1,A,FF).
        return String.format("0x(%X,%X,%X)", protocolVersion, headerVersion, dataVersion)
    }

    companion object {

        private val defaultVersion = ProtocolVersion(1, 1, 1)

        /**
         * Each read returns the same shared 1,1,1 instance.
         */
        val default: ProtocolVersion get() = defaultVersion

    }

}
