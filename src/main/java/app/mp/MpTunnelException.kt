/*
 * IOException for a partly processed MP request list, keeping the responses already received.
 */
package app.mp

import java.io.IOException

class MpTunnelException(
    message: String?,
    e: TunnelBaseException?,
    val mpResponses: List<MpResponse>
) : IOException(message, e)
