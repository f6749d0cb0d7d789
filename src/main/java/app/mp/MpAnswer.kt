package app.mp

/**
 * The MP answer frame a channel got back for an MP command, as the response it stands for: an
 * error answer is returned or thrown as [mode] says; a protocol error or any other frame throws.
 */
fun toMpResponse(answer: ByteArray, mode: FailureMode): MpResponse =
    when (val type = MpCommand.fromFrame(answer)) {
        MpCommand.MP_ANSWER -> MpCommand.parseAnswer(answer)
        MpCommand.MP_ANSWER_ERROR -> {
            val errorCode = MpCommand.readStatusCode(answer)
            if (mode == FailureMode.RETURN_ERROR) MpResponse.fromErrorCode(errorCode)
            else throw MpErrorException.fromErrorCode(errorCode)
        }
        MpCommand.PROTOCOL_ERROR -> throw MpTunnelErrorException.fromErrorCode(MpCommand.readStatusCode(answer))
        else -> throw MpTunnelErrorException.fromUnsupportedAnswer(type)
    }
