package app.tls

import java.security.cert.X509Certificate

/**
 * Lookup of the trusted CA certificate that issued a given certificate.
 */
interface TrustRootIndex {
    /**
     * The trusted CA certificate that signed cert, or null if none did.
     */
    fun findTrustedIssuer(cert: X509Certificate): X509Certificate?
}
