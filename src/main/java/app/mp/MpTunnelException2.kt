package app.mp

import android.annotation.SuppressLint
import app.gateway.ConverterId
import java.io.IOException

/**
 * Carries the numeric code reported by the tunnel; -1 means the exception was built from a message
 * only, not from a device code.
 */
open class MpTunnelException2 : IOException {
    val errorCode: Int

    constructor(msg: String?) : super(msg) {
        errorCode = -1
    }

    @SuppressLint("DefaultLocale")
    constructor(errorCode: Int, detail: String?) : super("MP-Tunnel error. Error code = $errorCode ${detail ?: ""}") {
        this.errorCode = errorCode
    }

    /**
     * A subclass, so callers can catch the pending-answer case by type instead of comparing
     * errorCode.
     */
    class PendingAnswerException : MpTunnelException2(1, "(Sending command is not possible because MP Answer is pending.)")

    companion object MpTunnelErrorFactory {
        @JvmStatic
        fun fromErrorCode(errorCode: Int): MpTunnelException2 {
            // Unknown codes still keep their number, with no detail text.
            return when (errorCode) {
                1 -> PendingAnswerException()
                2 -> MpTunnelException2(errorCode, "(Cannot get MP answer, because no MP Answer is pending.)")
                3 -> MpTunnelException2(errorCode, "(Packet length mismatch. Length does not match the received number of bytes.)")
                4 -> MpTunnelException2(errorCode, "(Unknown Acme NFC command code.)")
                5 -> MpTunnelException2(errorCode, "(DisplayParameter error. Possible reasons: Not enough or too many parameters; Wrong parameter values.)")
                6 -> MpTunnelException2(errorCode, "(Tunnel mode disabled.")
                else -> MpTunnelException2(errorCode, null)
            }
        }

        /**
         * These overloads build message-only exceptions, so errorCode stays -1.
         */
        @JvmStatic
        fun fromUnsupportedAnswer(unsupportedAnswerType: MpCommand): MpTunnelException2 {
            return MpTunnelException2("Unsupported AnswerType: $unsupportedAnswerType")
        }

        @JvmStatic
        fun fromUnsupportedAnswer(unsupportedAnswerType: ConverterId): MpTunnelException2 {
            return MpTunnelException2("Unsupported AnswerType: $unsupportedAnswerType")
        }
    }
}
