package a4

import e4.m_2
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

// b selects the body: 0 returns the list in c, 1 calls the supplier in c,
// any other value reads the peer certificates of the connection in c.
internal class r_2(
    @JvmField val b: Int,
    @JvmField val c: Any?
) : () -> List<Certificate> {
    override fun invoke(): List<Certificate> {
        return when (b) {
            0 -> {
                c as List<Certificate>
            }
            1 -> {
                // A peer that was never verified yields an empty list instead of propagating
                // SSLPeerUnverifiedException.
                try {
                    // This cast is unchecked, so element types are only checked when the
                    // certificates are used.
                    val peerCertificates = c as () -> List<Certificate>
                    peerCertificates()
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList()
                }
            }
            else -> {
                (c as m_2).e!!.a().map { it as X509Certificate }
            }
        }
    }
}
