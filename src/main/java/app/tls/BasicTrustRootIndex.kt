/*
 * Indexes trusted CA certificates by subject name and finds which one signed a given certificate.
 * The constructor groups certificates that share a subject into one set. findTrustedIssuer looks
 * up the certificate's issuer name and returns the first candidate whose public key verifies its
 * signature, or null. Equality and hash follow the index contents.
 */
package app.tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class BasicTrustRootIndex(vararg caCerts: X509Certificate) : TrustRootIndex {
    private val trustedIssuers: Map<X500Principal, Set<X509Certificate>>

    init {
        val map = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()
        for (cert in caCerts) {
            map.getOrPut(cert.subjectX500Principal) { mutableSetOf() }.add(cert)
        }
        trustedIssuers = map
    }

    override fun findTrustedIssuer(cert: X509Certificate): X509Certificate? {
        val candidates = trustedIssuers[cert.issuerX500Principal] ?: return null
        return candidates.firstOrNull {
            try {
                cert.verify(it.publicKey)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other === this || (other is BasicTrustRootIndex && other.trustedIssuers == trustedIssuers)
    }

    override fun hashCode(): Int = trustedIssuers.hashCode()
}
