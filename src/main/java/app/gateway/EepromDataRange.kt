/*
 * Immutable value describing where the device's data area starts and how many bytes it holds, as
 * read from the version record.
 */
package app.gateway

class EepromDataRange(val startAddress: Short, val dataLength: Short, private val headerVersion: Int) {

    /**
     * Equality and hash use all three fields, so ranges with different header versions are not
     * equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is EepromDataRange) return false
        if (startAddress != o.startAddress) return false
        return if (dataLength != o.dataLength) false else headerVersion == o.headerVersion
    }

    override fun hashCode(): Int {
        var result = startAddress.hashCode()
        result = 31 * result + dataLength.hashCode()
        result = 31 * result + headerVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "EepromDataRange(startAddress=" + startAddress + ", dataLength=" + dataLength+ ", headerVersion=" + headerVersion + ')'
    }
}
