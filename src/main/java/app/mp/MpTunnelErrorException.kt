/*
 * Signals a failure of the MP tunnel as an IOException carrying a numeric error code. The factory
 * turns a code from a protocol-error frame into an exception whose message explains that code, and
 * builds code-less exceptions for answer frames of the wrong type.
 */
package app.mp

import android.annotation.SuppressLint
import app.gateway.ConverterId
import java.io.IOException

open class MpTunnelErrorException : IOException {
    /**
     * -1 when the exception was built from a message alone, as for an unsupported answer.
     */
    val errorCode: Int

    constructor(msg: String?) : super(msg) {
        errorCode = -1
    }

    @SuppressLint("DefaultLocale")
    constructor(errorCode: Int, detail: String?) : super("MP-Tunnel error. Error code = $errorCode ${detail ?: ""}") {
        this.errorCode = errorCode
    }

    class PendingAnswerException : MpTunnelErrorException(1, "(Sending command is not possible because MP Answer is pending.)")

    companion object MpTunnelErrorFactory {
        @JvmStatic
        fun fromErrorCode(errorCode: Int): MpTunnelErrorException {
            return when (errorCode) {
                // Code 1 gets its own subclass, so callers can catch a pending answer apart from
                // other tunnel errors.
                1 -> PendingAnswerException()
                2 -> MpTunnelErrorException(errorCode, "(Cannot get MP answer, because no MP Answer is pending.)")
                3 -> MpTunnelErrorException(errorCode, "(Packet length mismatch. Length does not match the received number of bytes.)")
                4 -> MpTunnelErrorException(errorCode, "(Unknown Acme NFC command code.)")
                5 -> MpTunnelErrorException(errorCode, "(DisplayParameter error. Possible reasons: Not enough or too many parameters; Wrong parameter values.)")
                6 -> MpTunnelErrorException(errorCode, "(Tunnel mode disabled.")
                else -> MpTunnelErrorException(errorCode, null)
            }
        }

        @JvmStatic
        fun fromUnsupportedAnswer(unsupportedAnswerType: MpCommand): MpTunnelErrorException {
            return MpTunnelErrorException("Unsupported AnswerType: $unsupportedAnswerType")
        }

        /**
         * Same message as the MpCommand overload, but printed from the converter's identity; the
         * error code is -1.
         */
        @JvmStatic
        fun fromUnsupportedAnswer(unsupportedAnswerType: ConverterId): MpTunnelErrorException {
            return MpTunnelErrorException("Unsupported AnswerType: $unsupportedAnswerType")
        }
    }
}
