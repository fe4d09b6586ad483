/*
 * Drives LocalVpnService under Robolectric against a local ShadowsocksStandIn, and watches it only
 * through its static VpnListener hooks and the raw packets written to and read from the
 * VpnInterfaceStandIn device. Each test builds a server entry with server(), then start()
 * registers the listener, sets the current server, sends one start command and blocks in until()
 * for the first status. Hand-built IPv4, TCP and UDP bytes from ip(), tcp() and udp() go into the
 * device, and the packets that come back are checked with u16() and checksumsHold(). statuses and
 * speed are the state the listener shares with the test, and tearDown resets the service's static
 * flag and listener so the next test starts clean.
 */
package com.lanterel.vpn.core

import android.app.Application
import android.os.Looper
import com.lanterel.vpn.ServerTester.ServerTester
import com.lanterel.vpn.model.VpnIpModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ProtectStandIn
import standin.ShadowsocksStandIn
import standin.VpnInterfaceStandIn
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The ProtectStandIn shadow applies to every test here, while VpnInterfaceStandIn is added only on
 * the relaying test, so the other tests run without that device shadow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ProtectStandIn::class])
class LocalVpnServiceTest {
    /**
     * With anyPort = true the server's ports map is the way to reach it: server() looks up the
     * port to use under the key 18388.
     */
    private val standIn = ShadowsocksStandIn(anyPort = true).start()
    private val loopback = InetAddress.getLoopbackAddress().address
    /**
     * Each entry pairs a status text with the running flag, in arrival order; a copy-on-write list
     * lets the test read it while listener callbacks append.
     */
    private val statuses = CopyOnWriteArrayList<Pair<String, Boolean?>>()
    /**
     * Holds the last sent and received byte totals reported, and the relaying test waits for these
     * to reach 23 and 23.
     */
    private var speed = 0L to 0L
    private val listener = object : LocalVpnService.VpnListener {
        override fun onSpeedChanged(sent: Long, received: Long) {
            speed = sent to received
        }

        override fun onLogReceived(log: String) {}

        override fun onStatusChanged(status: String, isRunning: Boolean?) {
            statuses += status to isRunning
        }
    }

    /**
     * Every field points at the local server; only the cipher name varies, so a test can pass one
     * that CryptFactory does not know.
     */
    private fun server(method: String = "aes-256-cfb") = VpnIpModel().apply {
        ip = "127.0.0.1"
        port = standIn.ports.getValue(18388)
        this.method = method
        password = "us-east-pass"
        city = "New York"
    }

    /**
     * The listener and currentVpnIp are set before startCommand so the start command sees both;
     * the call returns only after at least one status has arrived.
     */
    private fun start(server: VpnIpModel) = Robolectric.buildService(LocalVpnService::class.java).create().also {
        LocalVpnService.addListener(listener)
        LocalVpnService.currentVpnIp = server
        it.startCommand(0, 1)
        until { statuses.isNotEmpty() }
    }.get()

    /**
     * Polls up to 200 times: each round advances the main looper by 100 ms of Robolectric time,
     * then sleeps 25 ms of real time so background threads can progress, about 5 s of real time in
     * all before failing with the statuses and speed seen so far.
     */
    private fun until(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out: $statuses $speed")
    }

    @After
    fun tearDown() {
        // isRunning and the listener list live on LocalVpnService's static state and would carry
        // into the next test; the last device is closed and forgotten so a later assertNull on
        // VpnInterfaceStandIn.last holds.
        LocalVpnService.isRunning = false
        LocalVpnService.removeListener(listener)
        VpnInterfaceStandIn.last?.close()
        VpnInterfaceStandIn.last = null
        standIn.stop()
    }

    @Test
    @Config(shadows = [VpnInterfaceStandIn::class])
    fun relaysTcpThroughTheServerAndDnsThenStops() {
        val echo = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Accepts a single connection and copies its input back to its output until the peer
        // closes.
        thread(isDaemon = true) { echo.accept().use { it.getInputStream().copyTo(it.getOutputStream()) } }
        val service = start(server())
        // single() also proves that no other status arrived during start.
        assertEquals("connected" to true, statuses.single())
        val device = VpnInterfaceStandIn.last!!
        assertEquals("New York", device.session)
        // The address the service gave the device serves as the app's source address in every
        // packet below.
        val app = device.address.address
        // Takes a free port and closes it at once, so the Socket below can bind to that port as
        // the app's.
        val appPort = ServerSocket(0).use { it.localPort }

        // The app's SYN to the echo server comes back out towards the proxy, as from the target.
        device.write(ip(6, app, loopback, tcp(appPort, echo.localPort)))
        val toProxy = device.read()!!
        // Bytes 12 to 16 and 16 to 20 are the IPv4 source and destination addresses, and 20 to 24
        // the TCP source and destination ports: the packet now runs from loopback to the app and
        // keeps the app's port as source.
        assertArrayEquals(loopback, toProxy.copyOfRange(12, 16))
        assertArrayEquals(app, toProxy.copyOfRange(16, 20))
        assertEquals(appPort, u16(toProxy, 20))
        assertTrue(checksumsHold(toProxy))
        // The destination port of the rewritten SYN is where the local proxy listens, and the
        // Socket below connects there.
        val proxyPort = u16(toProxy, 22)
        // The system delivers it: a connection from the app's port to the proxy.
        Socket().use { s ->
            s.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), appPort))
            // A stalled relay fails the read after 5 s instead of hanging the test.
            s.soTimeout = 5000
            s.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), proxyPort))
            s.getOutputStream().write("ping through the tunnel".toByteArray())
            // The message is 23 bytes long, and its echo arrives only if the proxy carried it
            // through the server to the echo socket and back.
            assertEquals("ping through the tunnel", String(s.getInputStream().readNBytes(23)))
        }
        // The proxy's answer goes back to the app as from the echo server.
        device.write(ip(6, app, loopback, tcp(proxyPort, appPort)))
        val toApp = device.read()!!
        // The source port now holds echo.localPort where the written packet carried proxyPort.
        assertEquals(echo.localPort to appPort, u16(toApp, 20) to u16(toApp, 22))
        assertArrayEquals(app, toApp.copyOfRange(16, 20))
        // Both totals reach 23: the bytes sent up and the same bytes echoed back.
        until { speed == 23L to 23L }

        // A DNS query goes to where it was sent; the answer comes back in from there.
        val dns = DatagramSocket(0, InetAddress.getLoopbackAddress())
        // Answers one datagram with "answer" put in front of the query, sent back to the query's
        // source address.
        thread(isDaemon = true) {
            val q = DatagramPacket(ByteArray(512), 512).also { dns.receive(it) }
            dns.send(DatagramPacket("answer".toByteArray() + q.data.copyOf(q.length), 6 + q.length, q.socketAddress))
        }
        device.write(ip(17, app, loopback, udp(5353, dns.localPort, "query".toByteArray())))
        val answer = device.read()!!
        assertEquals(dns.localPort to 5353, u16(answer, 20) to u16(answer, 22))
        // The payload starts at 28, after the 20-byte IP header and the 8-byte UDP header;
        // "answerquery" shows the query reached the socket unchanged and the whole answer came
        // back.
        assertEquals("answerquery", String(answer.copyOfRange(28, answer.size)))
        assertTrue(checksumsHold(answer))

        // Clearing isRunning is how the test stops the service; it then waits for the second
        // status.
        LocalVpnService.isRunning = false
        until { statuses.size == 2 }
        assertEquals("disconnected: stopped" to false, statuses[1])
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun unknownCipherOrNoInterfaceReportsDisconnectedWithTheReason() {
        // This test has no VpnInterfaceStandIn shadow; here the cipher name alone is what the
        // reason reports.
        start(server("rc4-md5"))
        assertEquals("disconnected: unknown cipher rc4-md5" to false, statuses.single())
        // Cleared because start() returns as soon as statuses is non-empty.
        statuses.clear()
        // With a known cipher the missing device shadow makes establishing the interface fail.
        start(server())
        assertEquals("disconnected: the VPN interface could not be established" to false, statuses.single())
        assertFalse(LocalVpnService.isRunning)
        assertNull(VpnInterfaceStandIn.last)
    }

    @Test
    fun serverTesterTimesTheStandInAndFailsOnAClosedPort() = runBlocking {
        val tester = ServerTester(RuntimeEnvironment.getApplication())
        val closed = server().apply { port = ServerSocket(0).use { it.localPort } }
        // The first value of the flow is positive when the server answers.
        assertTrue(tester.testServer(server()).first().first > 0)
        // A port that was free a moment ago has nothing listening, giving zero or less.
        assertTrue(tester.testServer(closed).first().first <= 0)
        // From a list holding one unreachable and one reachable entry, testServers picks the
        // reachable one, compared by port.
        assertEquals(standIn.ports[18388], tester.testServers(listOf(closed, server()))?.second?.port)
        // When no entry answers, the result is null.
        assertNull(tester.testServers(listOf(closed)))
    }

    /**
     * Reads two bytes big-endian: 0x1F then 0x90 give 0x1F90, which is 8080.
     */
    private fun u16(p: ByteArray, at: Int) = (p[at].toInt() and 0xff shl 8) or (p[at + 1].toInt() and 0xff)

    /**
     * 0x45 is IPv4 with a 20-byte header, the total length goes into byte 3 only (so a packet must
     * stay under 256 bytes), 0x40 sets don't-fragment, 64 is the TTL, the protocol byte is 6 for
     * TCP or 17 for UDP, and the header checksum is left zero.
     */
    private fun ip(protocol: Int, src: ByteArray, dst: ByteArray, segment: ByteArray) =
        (byteArrayOf(0x45, 0, 0, (20 + segment.size).toByte(), 0, 0, 0x40, 0, 64, protocol.toByte(), 0, 0) + src + dst + segment)

    /** A SYN from port [from] to port [to]. */
    private fun tcp(from: Int, to: Int) = ByteArray(20).also {
        // The ports are written big-endian into bytes 0 to 3; sequence numbers and checksum stay
        // zero.
        it[0] = (from shr 8).toByte(); it[1] = from.toByte(); it[2] = (to shr 8).toByte(); it[3] = to.toByte()
        // 0x50 gives a data offset of 5 words (20 bytes) and 0x02 sets SYN as the only flag.
        it[12] = 0x50; it[13] = 0x02
    }

    /**
     * The UDP length goes into byte 5 only and the checksum is left zero.
     */
    private fun udp(from: Int, to: Int, data: ByteArray) = byteArrayOf(
        (from shr 8).toByte(), from.toByte(), (to shr 8).toByte(), to.toByte(), 0, (8 + data.size).toByte(), 0, 0) + data

    /** One's complement sums, over the IP header and over pseudo header + segment, are all ones. */
    private fun checksumsHold(p: ByteArray): Boolean {
        // Adds 16-bit big-endian words from start, pads an odd last byte with zero, and folds
        // carries back into the low 16 bits.
        fun sum(from: Int, to: Int, start: Int): Int {
            var s = start
            for (i in from until to step 2) s += (p[i].toInt() and 0xff shl 8) + if (i + 1 < to) p[i + 1].toInt() and 0xff else 0
            while (s shr 16 != 0) s = (s and 0xffff) + (s shr 16)
            return s
        }
        // The IP header alone must sum to all ones; then the pseudo header (addresses at 12 to 20,
        // plus protocol and segment length) seeds the sum over the segment. For a 20-byte TCP
        // segment the seed adds 6 + 20 = 26. Both sums assume a 20-byte IP header with no options.
        return sum(0, 20, 0) == 0xffff && sum(20, p.size, sum(12, 20, p[9] + p.size - 20)) == 0xffff
    }
}
