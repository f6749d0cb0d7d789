/*
 * Sends MP requests one after another through an NfcReaderWriter and collects their responses in
 * order. A repeat-last-answer request is answered locally from the last kept error response and is
 * not sent. Any IOException, MpErrorException included, stops the run and is wrapped in an
 * MpTunnelException that carries the responses gathered so far.
 */
package app.mp

import app.connection.InvalidStateException
import ch.evvarix.nfcapp.devcom.impl.MpOperations
import ch.ergon.android.util.LogManager
import java.io.IOException

class MpRequestTunnel {
  companion object {
    private val logger = LogManager.TagLogger(MpRequestTunnel::class.java)
  }

  /**
   * The list of responses collected before the failure is handed to the exception as it stands.
   */
  private fun createFailure(e: IOException, mpResponses: List<MpResponse>): MpTunnelException {
    return MpTunnelException(
        "Not all mpRequests processed.", TunnelException("Exception when tunneling MP over NFC", e), mpResponses)
  }

  @Throws(MpTunnelException::class)
  fun sendRequests(requests: List<MpRequest>, mode: FailureMode, readerWriter: NfcReaderWriter)
      : List<MpResponse> {
    var lastResponse: MpResponse? = null
    val resultList = arrayListOf<MpResponse>()

    for (message in requests) {
      // Interruption is checked before each request, so a cancelled thread stops between commands.
      // Thread.interrupted also clears the interrupt flag.
      if (Thread.interrupted()) {
        throw InvalidStateException("Thread was interrupted.")
      }

      // A repeat request is answered with the kept last response instead of being sent
      val shouldRepeatLastMPAnswer =
          lastResponse != null && message.command.opCode == MpOperations.MP_REPEAT_LAST_MP_ANSWER.opCode

      // If no response is kept, for example because the previous command succeeded, a repeat
      // request is sent to the device like any other request.
      if (shouldRepeatLastMPAnswer) {
        resultList.add(lastResponse!!)
      } else {
        try {
          logger.debug("Invoking MP command ${message.command.symbolicName ?: ""}")
          val result = readerWriter.sendMpCommand(message.command, message.params, mode)
          logger.debug("Result of MP command ${message.command.symbolicName ?: ""}: $result")
          resultList.add(result)

          // Only error responses of long EEPROM writes and repeat requests are kept for repetition
          lastResponse =
              if (result.errorCode != null &&
                  (message.command.opCode == MpOperations.MP_WRITE_EEPROM_LONG.opCode ||
                      message.command.opCode == MpOperations.MP_REPEAT_LAST_MP_ANSWER.opCode)) {
                result
              } else {
                null
              }
        } catch (k: MpErrorException) {
          // The message gets the command name, opcode and encoded parameters added, and the
          // original error code is kept.
          val errorMessage =
              "${k.message}. MpCommand Name: ${message.command.symbolicName}." +
                  " MpCommand Request: ${message.command.opCode.toInt()}." +
                  " MpCommand Parameter: ${MpRequest.encoding.encode(message.params)}"
          throw createFailure(MpErrorException(k.errorCode, errorMessage), resultList)
        } catch (e: IOException) {
          // The InvalidStateException from the interrupt check is thrown outside this try, so it
          // is not wrapped.
          throw createFailure(e, resultList)
        }
      }
    }

    return resultList
  }
}
