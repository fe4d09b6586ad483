/*
 * Checks each cipher CryptFactory offers in two modes: stream use, where one sender and one
 * receiver keep state across calls and the IV is sent once, and one-shot use through encryptOnce
 * and decryptOnce, where each datagram carries its own IV. It then decrypts fixed OpenSSL output
 * to confirm the key derivation and cipher match OpenSSL's, and an unknown name must give null.
 */
package com.lanterel.vpn.core.tunnel.shadowsocks

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CryptFactoryTest {
    private val text = "GET / HTTP/1.1\r\nHost: example.org\r\n\r\n".toByteArray()

    /** IV + "shadowsocks-feedback" encrypted by OpenSSL (`enc -k secret -nosalt -md md5 -iv ...`). */
    private val openssl = mapOf(
        "aes-128-cfb" to "000102030405060708090a0b0c0d0e0fa3cd8ee3bf231a1d11d987b74a4874165135a938",
        "aes-192-cfb" to "000102030405060708090a0b0c0d0e0f34ddcd724bec9bf6745ec9fb987dbb806e6e116d",
        "aes-256-cfb" to "000102030405060708090a0b0c0d0e0fa879e616fa5eb7e80446fe363673e1648a7ad6ec",
        "bf-cfb" to "000102030405060728a5618accbe75de2dc34e9d9b5278ec437b924a",
        "camellia-128-cfb" to "000102030405060708090a0b0c0d0e0f49ca87effdbd05fba99aa5685b9ce2460b5deeac",
        "camellia-192-cfb" to "000102030405060708090a0b0c0d0e0f2b6e561ec184682e1d4208a5085ece9a59156875",
        "camellia-256-cfb" to "000102030405060708090a0b0c0d0e0f4dde4a0f40a39238cac0170bf7d3fb73d7475c6c",
        "seed-cfb" to "000102030405060708090a0b0c0d0e0f2e6938c8eaa4662d98bc4a514b5ba563f133538c",
    )

    @Test
    fun everyCipherRoundTripsStreamsAndDatagramsAndMatchesOpenSsl() {
        // getSupportedCiphers must return exactly these eight names, in sorted order.
        assertEquals(openssl.keys.sorted(), CryptFactory.getSupportedCiphers())
        for (name in CryptFactory.getSupportedCiphers()) {
            assertTrue(name, CryptFactory.isCipherExisted(name))
            val sender = CryptFactory.get(name, "secret")
            val receiver = CryptFactory.get(name, "secret")
            // Two encrypt calls on one sender put the IV in front of the first chunk only, so the
            // wire is the IV length plus the plain text length.
            val wire = sender.encrypt(text.copyOf(10)) + sender.encrypt(text.copyOfRange(10, text.size))
            assertEquals(name, sender.ivLength + text.size, wire.size)
            // The receiver's first read ends inside the IV.
            assertArrayEquals(name, text, receiver.decrypt(wire.copyOf(5)) + receiver.decrypt(wire.copyOfRange(5, wire.size)))

            val datagram = sender.encryptOnce(text)
            // Each encryptOnce takes a fresh IV, so the same text encrypted twice gives different
            // bytes.
            assertFalse(name, datagram.contentEquals(sender.encryptOnce(text)))
            // The receiver already holds stream state, and decryptOnce still works from the
            // datagram's own IV.
            assertArrayEquals(name, text, receiver.decryptOnce(datagram))

            // Turns each pair of hex digits into one byte.
            val known = openssl.getValue(name).chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            assertEquals(name, "shadowsocks-feedback", String(receiver.decryptOnce(known)))
        }
    }

    @Test
    fun unknownNameGivesNull() {
        assertNull(CryptFactory.get("rc4-md5", "secret"))
        assertFalse(CryptFactory.isCipherExisted("rc4-md5"))
    }
}
