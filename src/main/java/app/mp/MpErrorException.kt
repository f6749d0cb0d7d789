/*
 * Turns numeric MP error codes into IOExceptions with readable messages. It also lets a logout
 * command succeed with an empty response when the device answers it with error code 12.
 */
package app.mp

import ch.evvarix.nfcapp.devcom.impl.MpOperations
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.ergon.android.util.LogManager
import java.io.IOException

/** Class describing an error code received while tunneling MP over NFC. */
class MpErrorException(val errorCode: Int, msg: String) : IOException(msg) {
  companion object {

    private val logger = LogManager.TagLogger(MpErrorException::class.java)

    @JvmStatic
    fun fromErrorCode(errorCode: Int): MpErrorException {
      val errorDescription =
          when (errorCode) {
            1 -> "MP answer timeout"
            11 -> "Unknown command"
            12 -> "Command not permitted"
            13 -> "Error during command execution"
            14 -> "Parameter error"
            15 -> "Unknown ID"
            16 -> "Size mismatch"
            17 -> "Illegal block number"
            18 -> "bus busy"
            else -> "unknown error code"
          }
      // Unknown codes keep their number in the message, so code 99 gives "MP error code 99:
      // unknown error code".
      val message = "MP protocol error. MP error code $errorCode: $errorDescription"
      return MpErrorException(errorCode, message)
    }

    @JvmStatic
    @Throws(MpErrorException::class)
    fun invokeIgnoringLogoutError(
        command: MpOperation,
        invoke: () -> MpResponse
    ): MpResponse {
      try {
        return invoke()
      } catch (k: MpErrorException) {
        // Only LOGOUT together with code 12 (Command not permitted) is swallowed. Any other error,
        // or code 12 on any other command, is rethrown unchanged.
        if (command.opCode != MpOperations.LOGOUT.opCode || k.errorCode != 12) {
          throw k
        }
        logger.info("Ignoring error code 12 on MP_Logout")
        // An empty response is returned so that callers go on as if the logout had succeeded.
        return MpResponse.fromData(ByteArray(0))
      }
    }
  }
}
