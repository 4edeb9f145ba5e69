package a4

import java.security.cert.Certificate
import java.security.cert.X509Certificate

// b selects the body: 0 cleans the chain in d for the host name in e,
// any other value cleans the peer chain of the handshake in d for the address in e.
internal class h_2(
    @JvmField val c: i_2,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val b: Int
) : () -> List<Certificate> {
    /**
     * Mode 0 tolerates a null c.b by passing the input chain through. The other mode dereferences
     * c.b with !!, so it throws when c.b is null.
     */
    override fun invoke(): List<Certificate> {
        return when (b) {
            0 -> {
                val certificateChain = c.b
                (if (certificateChain != null) {
                    val localCertificates = d as List<Certificate>
                    // When H returns null, the unmodified input chain is used instead. Each
                    // element must be an X509Certificate or the cast throws.
                    certificateChain.H(
                        e as String,
                        localCertificates
                    )
                        ?: localCertificates
                } else {
                    d as List<Certificate>
                }).map { it as X509Certificate }
            }
            else -> {
                val certificateChain = c.b!!
                val client = (d as s_2).a()
                val forHost = (e as a).i.d
                certificateChain.H(forHost, client)
            }
        }
    }
}
