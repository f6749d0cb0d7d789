/*
 * Cleans a server certificate chain with the platform's X509TrustManagerExtensions. The chain is
 * checked with checkServerTrusted for the given hostname, and the list that call returns replaces
 * the input. A trust failure is rethrown as SSLPeerUnverifiedException, keeping the original
 * exception as its cause. Two instances count as equal only when they wrap the very same trust
 * manager object.
 */
package app.net.tls

import Z3.c_2
import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

class AndroidCertificateChainCleaner(
    private val trustManager: X509TrustManager,
    private val x509Extensions: X509TrustManagerExtensions,
) : c_2() {
    override fun a(chain: List<Certificate>, hostname: String): List<Certificate> {
        @Suppress("UNCHECKED_CAST")
        val certificates = (chain as List<X509Certificate>).toTypedArray()
        try {
            // The auth type passed is always "RSA", whatever key the server used.
            return x509Extensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (e: CertificateException) {
            throw SSLPeerUnverifiedException(e.message).apply { initCause(e) }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality goes by trust manager identity, matching the identity hash used in hashCode.
        return other is AndroidCertificateChainCleaner && other.trustManager === trustManager
    }

    override fun hashCode(): Int {
        return System.identityHashCode(trustManager)
    }

    companion object {
        /**
         * Returns null instead of failing when constructing the extensions for this trust manager
         * throws IllegalArgumentException.
         */
        fun buildIfSupported(trustManager: X509TrustManager): AndroidCertificateChainCleaner? {
            return try {
                X509TrustManagerExtensions(trustManager).let { AndroidCertificateChainCleaner(trustManager, it) }
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
