package ch.evvarix.nfcapp.devcom.impl

import annotations.AnalyticsEvent
import com.google.common.base.Preconditions

/**
 * Description of a supported MP operation.
 */
@AnalyticsEvent
data class MpOperation(
    /**
     * Symbolic name of the operation.
     */
    val symbolicName: String?,
    /**
     * Operation code.
     */
    val opCode: Byte,
    /**
     * Offset of the request parameter field inside the parameter template.
     */
    val startRequestParameterBytes: Int,
    /**
     * Length of the request parameter field.
     */
    val lengthRequestParameterBytes: Int,
    /**
     * Offset of the response parameter field.
     */
    val startResponseParameterBytes: Int,
    /**
     * Length of the response parameter field.
     */
    val lengthResponseParameterBytes: Int,
    private val paramTemplate: ByteArray?,
    private val stringEncoding: String?
) {

    /**
     * A copy of the template for the request parameters.
     */
    val parameterTemplate: ByteArray?
        get() = paramTemplate?.copyOf()

    /**
     * Overridden because a data class would compare paramTemplate by reference. Here arrays are
     * compared by content, and a null template equals only another null template.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MpOperation

        if (symbolicName != other.symbolicName) return false
        if (opCode != other.opCode) return false
        if (startRequestParameterBytes != other.startRequestParameterBytes) return false
        if (lengthRequestParameterBytes != other.lengthRequestParameterBytes) return false
        if (startResponseParameterBytes != other.startResponseParameterBytes) return false
        if (lengthResponseParameterBytes != other.lengthResponseParameterBytes) return false
        if (paramTemplate != null) {
            if (other.paramTemplate == null) return false
            if (!paramTemplate.contentEquals(other.paramTemplate)) return false
        } else if (other.paramTemplate != null) return false
        if (stringEncoding != other.stringEncoding) return false

        return true
    }

    /**
     * Must stay consistent with equals: the template adds its content hash, so operations with
     * equal template bytes hash alike.
     */
    override fun hashCode(): Int {
        var result = symbolicName?.hashCode() ?: 0
        // The Byte is widened to Int, so negative op codes add negative values.
        result = 31 * result + opCode
        result = 31 * result + startRequestParameterBytes
        result = 31 * result + lengthRequestParameterBytes
        result = 31 * result + startResponseParameterBytes
        result = 31 * result + lengthResponseParameterBytes
        result = 31 * result + (paramTemplate?.contentHashCode() ?: 0)
        result = 31 * result + (stringEncoding?.hashCode() ?: 0)
        return result
    }

    class Builder {
        private var symbolicName: String? = null
        private var opCode: Byte = 0
        private var startRequestParameterBytes: Int = 0
        private var lengthRequestParameterBytes: Int = 0
        private var startResponseParameterBytes: Int = 0
        private var lengthResponseParameterBytes: Int = 0
        private var paramTemplate: ByteArray? = null
        private var stringEncoding: String? = null

        fun build(): MpOperation {
            // Throws IllegalStateException when no name was set; every other field may keep its
            // default.
            Preconditions.checkState(symbolicName != null, "symbolicName must be specified.")

            // The request range is checked only when a template is set, and the response range is
            // never checked. For start 2 and length 4 the template needs at least 6 bytes, else
            // IllegalArgumentException.
            if (paramTemplate != null) {
                // Local copy of the mutable property so it can be dereferenced after the null
                // check.
                val temp = paramTemplate
                require(lengthRequestParameterBytes + startRequestParameterBytes <= temp!!.size) {
                    "Param template must be long enough to hold parameterRange."
                }
            }

            return MpOperation(
                symbolicName, opCode, startRequestParameterBytes,
                lengthRequestParameterBytes, startResponseParameterBytes,
                lengthResponseParameterBytes, paramTemplate, stringEncoding
            )
        }

        fun setOpCode(opCode: Byte) = apply { this.opCode = opCode }
        /**
         * Cloned so later changes to the caller's array do not reach the builder or any built
         * operation.
         */
        fun setParamTemplate(paramTemplate: ByteArray) =
            apply { this.paramTemplate = paramTemplate.clone() }

        /**
         * Set the request parameter range.
         *
         * @param startParamRange  Offset of the request parameter field.
         * @param lengthParamRange Length of the request parameter field.
         */
        fun setParameterRange(startParamRange: Int, lengthParamRange: Int) =
            apply {
                startRequestParameterBytes = startParamRange
                lengthRequestParameterBytes = lengthParamRange
            }

        /**
         * Set the response parameter range.
         *
         * @param startResponseRange  Offset of the response parameter field.
         * @param lengthResponseRange Length of the response parameter field.
         */
        fun setResponseRange(startResponseRange: Int, lengthResponseRange: Int) =
            apply {
                startResponseParameterBytes = startResponseRange
                lengthResponseParameterBytes = lengthResponseRange
            }

        fun setStringEncoding(stringEncoding: String?) =
            apply { this.stringEncoding = stringEncoding }

        fun setSymbolicName(symbolicName: String?) =
            apply { this.symbolicName = symbolicName }
    }
}
