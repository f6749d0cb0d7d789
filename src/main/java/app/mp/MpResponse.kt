/*
 * Holds either payload bytes or a device error code, never both, as the two factories ensure.
 * Bytes are copied in and out, and equality compares contents.
 */
package app.mp

class MpResponse private constructor(
    private val _data: ByteArray?,
    val errorCode: Int?
) {
    companion object {
        @JvmStatic fun fromErrorCode(errorCode: Int) = MpResponse(null, errorCode)
        @JvmStatic fun fromData(data: ByteArray) = MpResponse(data.copyOf(), null)
    }

    val data get() = dataOrNull ?: error("MpResponse $this does not have data")

    val dataOrNull get() = _data?.copyOf()

    /**
     * Error responses pass through untouched; otherwise the transformer's result becomes a new
     * data response.
     */
    fun transformData(transformer: (ByteArray) -> ByteArray) =
        if (errorCode != null) this else fromData(transformer(data))

    override fun equals (other: Any?) =
        other is MpResponse && _data.contentEquals(other._data) && errorCode == other.errorCode

    override fun hashCode() = arrayOf(_data, errorCode).contentDeepHashCode()

    override fun toString() =
        "MpResponse{data=${dataOrNull?.let { MpRequest.encoding.encode(it) }}, errorCode=$errorCode}"
}
