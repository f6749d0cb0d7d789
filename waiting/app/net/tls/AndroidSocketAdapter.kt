/*
 * Configures TLS sockets through android.net.ssl.SSLSockets. It turns on session tickets, sets the
 * offered application protocols and reads back the negotiated one. buildIfSupported returns an
 * instance only when j_2.h() holds and the device runs Android Q or later.
 */
package app.net.tls

import N3.t_2
import W3.j_2
import X3.m_2
import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket

@SuppressLint("NewApi")
class AndroidSocketAdapter : m_2 {

    override fun a(sslSocket: SSLSocket) = SSLSockets.isSupportedSocket(sslSocket)

    override fun b(): Boolean = Companion.isSupported()

    @SuppressLint("NewApi")
    override fun c(sslSocket: SSLSocket): String? {
        val protocol = sslSocket.applicationProtocol

        // A null or empty protocol both mean none was negotiated, and both are reported as null.
        return if (protocol == null || protocol == "") null else protocol
    }

    @SuppressLint("NewApi")
    override fun d(sslSocket: SSLSocket, hostname: String?, protocols: List<t_2>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)
            val sslParameters = sslSocket.sslParameters
            // The protocol list is converted by j_2.b before it becomes the offered application
            // protocols.
            sslParameters.applicationProtocols = j_2.b(protocols).toTypedArray()
            // The parameters object is only a copy, so the change takes effect only once it is set
            // back on the socket.
            sslSocket.sslParameters = sslParameters
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Rethrown as IOException, so callers handle it like any other connection failure.
            throw IOException("Android internal error", illegalArgumentException)
        }
    }

    companion object {
        fun buildIfSupported(): m_2? {
            return if (isSupported()) AndroidSocketAdapter() else null
        }

        fun isSupported(): Boolean = j_2.h() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
