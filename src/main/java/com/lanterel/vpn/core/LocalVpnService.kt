/*
 * Runs the VPN as an Android VpnService. Each start command closes any running Tunnel thread and
 * starts a new one for currentVpnIp. The tunnel establishes the interface and reads IPv4 packets
 * from it. It rewrites TCP packets so they reach a local proxy socket, whose connections are
 * relayed to the shadowsocks server on their own threads. Each UDP datagram is sent on its own
 * protected socket, and the answer is built into a packet and written back. Status, log lines and
 * byte totals reach the static listeners on the main thread.
 */
package com.lanterel.vpn.core

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import com.lanterel.vpn.core.tunnel.shadowsocks.CryptFactory
import com.lanterel.vpn.model.VpnIpModel
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

/**
 * The VPN: establishes the device's VPN interface and relays its traffic through the selected
 * shadowsocks server ([currentVpnIp]). TCP packets from the interface are turned (NAT) towards a
 * local proxy, which opens a protected connection to the server, sends the target address and
 * relays both ways through the server's cipher. UDP datagrams (DNS queries) go out through a
 * protected socket to the address they were sent to, and the answer is written back.
 */
class LocalVpnService : VpnService() {

    /**
     * All three callbacks are delivered on the main thread through post.
     */
    interface VpnListener {
        fun onSpeedChanged(sent: Long, received: Long)
        fun onLogReceived(log: String)
        fun onStatusChanged(status: String, isRunning: Boolean?)
    }

    private val main = Handler(Looper.getMainLooper())
    @Volatile
    private var tunnel: Tunnel? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        tunnel?.close()
        // A new start replaces the running tunnel; the old tunnel's final report sees it is no
        // longer current and stays silent.
        tunnel = Tunnel(startId, currentVpnIp).also { it.start() }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        tunnel?.close()
        instance = null
        super.onDestroy()
    }

    /**
     * listeners is a CopyOnWriteArrayList, so adding or removing one during a dispatch does not
     * break the loop.
     */
    private fun post(call: (VpnListener) -> Unit) = main.post { listeners.forEach(call) }

    private fun log(message: String) {
        Log.i("LocalVpnService", message)
        post { it.onLogReceived(message) }
    }

    /** One run of the VPN, from establishing the interface to closing it. */
    private inner class Tunnel(private val startId: Int, private val server: VpnIpModel?) : Thread("vpn-tunnel") {
        @Volatile
        private var stopped = false
        @Volatile
        private var proxy: ServerSocket? = null
        private var pfd: ParcelFileDescriptor? = null
        private var output: FileChannel? = null
        /** The app's source port → where it wanted to go. */
        private val sessions = ConcurrentHashMap<Int, InetSocketAddress>()
        /**
         * Every open app-side and server-side socket, so close can break the blocking reads in
         * relay threads.
         */
        private val sockets = ConcurrentHashMap.newKeySet<Socket>()
        private val sent = AtomicLong()
        private val received = AtomicLong()

        init {
            isDaemon = true
        }

        /**
         * interrupt closes the interface's FileChannel and ends the blocked read in run. Closing
         * the proxy ends accept, and closing the sockets ends the relays.
         */
        fun close() {
            stopped = true
            interrupt()
            runCatching { proxy?.close() }
            sockets.forEach { runCatching { it.close() } }
        }

        override fun run() {
            var reason = "stopped"
            try {
                val server = server ?: throw IOException("no server selected")
                // Checked here so an unknown cipher fails before the interface is set up, with a
                // readable reason.
                CryptFactory.get(server.method, server.password)
                    ?: throw IOException("unknown cipher ${server.method}")
                // Port 0 lets the system choose a free port, and TCP packets are rewritten to
                // point at it.
                val proxy = ServerSocket(0).also { this@Tunnel.proxy = it }
                val session = server.city ?: server.countryName ?: server.ip
                // Address ADDRESS/32 plus a route with prefix length 0 sends all IPv4 traffic into
                // the interface.
                pfd = Builder().addAddress(InetAddress.getByAddress(ADDRESS), 32)
                    .addRoute(InetAddress.getByAddress(ByteArray(4)), 0)
                    .setSession(session ?: "VPN")
                    .establish() ?: throw IOException("the VPN interface could not be established")
                val input = FileInputStream(pfd!!.fileDescriptor).channel
                output = FileOutputStream(pfd!!.fileDescriptor).channel
                thread(isDaemon = true) { accept(proxy, server) }
                // close may have run while the interface was being set up; returning still reaches
                // the finally block, which reports the end.
                if (stopped) return
                isRunning = true
                log("connected to $session")
                post { it.onStatusChanged("connected", true) }
                tick()
                val buffer = ByteBuffer.allocate(MTU)
                while (!stopped) {
                    buffer.clear()
                    val n = input.read(buffer)
                    if (n < 0) break
                    // Only IPv4 packets of at least a minimal 20-byte header are handled; IPv6 and
                    // shorter reads are dropped.
                    if (n >= 20 && buffer.get(0).toInt() shr 4 == 4) packet(buffer.array(), n, proxy.localPort)
                }
            } catch (e: Exception) {
                // After a stop, the closed channel throws here, but the reason stays stopped.
                if (!stopped) reason = e.message ?: e.toString()
            } finally {
                close()
                runCatching { pfd?.close() }
                main.post {
                    // Only the current tunnel clears isRunning and stops the service, so a
                    // replaced tunnel ending late cannot stop its successor.
                    if (tunnel === this) {
                        isRunning = false
                        log("disconnected: $reason")
                        listeners.forEach { it.onStatusChanged("disconnected: $reason", false) }
                        stopSelf(startId)
                    }
                }
            }
        }

        /**
         * Reports cumulative totals, not rates, once a second on the main thread until the tunnel
         * stops.
         */
        private fun tick() {
            if (stopped) return
            post { it.onSpeedChanged(sent.get(), received.get()) }
            main.postDelayed(::tick, 1000)
        }

        private fun write(p: ByteArray, length: Int) {
            // The packet loop and the datagram threads both write here, and the lock keeps their
            // packets from interleaving.
            synchronized(this) { output!!.write(ByteBuffer.wrap(p, 0, length)) }
        }

        /** An IPv4 packet read from the interface. */
        private fun packet(p: ByteArray, n: Int, proxyPort: Int) {
            // IHL counts 32-bit words: a value of 5 gives a 20-byte header.
            val ihl = (p[0].toInt() and 0x0f) * 4
            // The IPv4 total-length field, capped at the bytes actually read.
            val length = minOf(u16(p, 2), n)
            when (p[9].toInt()) {
                // Only TCP sent from the interface's own address is rewritten; any other TCP is
                // dropped.
                TCP -> if (p.copyOfRange(12, 16).contentEquals(ADDRESS)) nat(p, ihl, length, proxyPort)
                // The read buffer is reused by the next read, so the datagram is copied. It gets
                // its own thread because it waits for an answer.
                UDP -> p.copyOf(length).let { thread(isDaemon = true) { datagram(it, ihl) } }
            }
        }

        /**
         * The app's packet A:sp → D:dp goes back in as D:sp → A:proxy, so the system delivers it
         * to the proxy; the proxy's A:proxy → D:sp goes back in as D:dp → A:sp.
         */
        private fun nat(p: ByteArray, ihl: Int, n: Int, proxyPort: Int) {
            val srcPort = u16(p, ihl)
            val dstPort = u16(p, ihl + 2)
            // Example with proxy port 5555: an app packet A:40000 → D:443 becomes D:40000 →
            // A:5555, and sessions[40000] is set to D:443. The proxy's reply A:5555 → D:40000
            // matches here, looks up 40000, and becomes D:443 → A:40000.
            if (srcPort == proxyPort) {
                // A reply for a port with no session is dropped.
                val target = sessions[dstPort] ?: return
                rewrite(p, ihl, target.address.address, target.port, ADDRESS, dstPort)
            } else {
                val dst = p.copyOfRange(16, 20)
                sessions[srcPort] = InetSocketAddress(InetAddress.getByAddress(dst), dstPort)
                rewrite(p, ihl, dst, srcPort, ADDRESS, proxyPort)
            }
            // ihl + 16 is the TCP checksum field.
            checksums(p, ihl, n, ihl + 16)
            write(p, n)
        }

        private fun rewrite(p: ByteArray, ihl: Int, src: ByteArray, srcPort: Int, dst: ByteArray, dstPort: Int) {
            src.copyInto(p, 12)
            dst.copyInto(p, 16)
            put16(p, ihl, srcPort)
            put16(p, ihl + 2, dstPort)
        }

        /** A datagram (a DNS query) goes to where it was sent; the answer comes back in. */
        private fun datagram(p: ByteArray, ihl: Int) = runCatching {
            // protect keeps this socket out of the VPN, so the query leaves on the real network
            // instead of looping into the interface.
            DatagramSocket().use { socket ->
                protect(socket)
                socket.soTimeout = TIMEOUT
                val to = InetAddress.getByAddress(p.copyOfRange(16, 20))
                // The payload starts after the 8-byte UDP header and goes to the packet's
                // destination address and port.
                socket.send(DatagramPacket(p, ihl + 8, p.size - ihl - 8, to, u16(p, ihl + 2)))
                sent.addAndGet((p.size - ihl - 8).toLong())
                // Leaves room for the 28 bytes of IPv4 and UDP headers, so the rebuilt packet fits
                // in MTU.
                val answer = DatagramPacket(ByteArray(MTU - 28), MTU - 28)
                // Waits at most TIMEOUT ms; a timeout throws, runCatching swallows it, and the app
                // gets no answer.
                socket.receive(answer)
                received.addAndGet(answer.length.toLong())
                val r = ByteArray(28 + answer.length)
                // 0x45 is IPv4 with a 20-byte header; byte 8 is the TTL.
                r[0] = 0x45
                put16(r, 2, r.size)
                r[8] = 64
                r[9] = UDP.toByte()
                // Swaps the ends, so the answer appears to come from the query's destination back
                // to its source port.
                rewrite(r, 20, p.copyOfRange(16, 20), u16(p, ihl + 2), p.copyOfRange(12, 16), u16(p, ihl))
                put16(r, 24, 8 + answer.length)
                answer.data.copyInto(r, 28, 0, answer.length)
                // 26 is the UDP checksum field; the call also fills in the IPv4 header checksum.
                checksums(r, 20, r.size, 26)
                write(r, r.size)
            }
        }

        private fun accept(proxy: ServerSocket, server: VpnIpModel) {
            while (!stopped) {
                // accept throws once close shuts the proxy, which ends this loop.
                val client = runCatching { proxy.accept() }.getOrNull() ?: return
                thread(isDaemon = true) { relay(client, server) }
            }
        }

        /** One TCP connection of the app, relayed through the shadowsocks server. */
        private fun relay(client: Socket, server: VpnIpModel) {
            val remote = Socket()
            sockets += client
            sockets += remote
            try {
                // client.port is the app's source port, which the NAT rewrite keeps, so it is the
                // session key.
                val target = sessions[client.port] ?: throw IOException("no session for port ${client.port}")
                // Without protect, the connection to the server would be routed back into the VPN
                // itself.
                protect(remote)
                remote.connect(InetSocketAddress(server.ip, server.port), TIMEOUT)
                val crypt = CryptFactory.get(server.method, server.password)
                // Shadowsocks address header, 7 bytes: type 1 (IPv4), 4 address bytes and a 2-byte
                // port. It is sent first on the same encrypted stream as the data.
                val header = ByteBuffer.allocate(7).put(1).put(target.address.address)
                    .putShort(target.port.toShort()).array()
                remote.getOutputStream().write(crypt.encrypt(header))
                log("${target.address.hostAddress}:${target.port}")
                // Upload runs on its own thread. shutdownOutput tells the server the app has
                // finished sending, while the reply can still arrive.
                thread(isDaemon = true) {
                    pump(client.getInputStream(), remote.getOutputStream(), crypt::encrypt, sent)
                    runCatching { remote.shutdownOutput() }
                }
                // Download runs on this thread; when it ends, the finally block closes both
                // sockets, which also ends the upload.
                pump(remote.getInputStream(), client.getOutputStream(), crypt::decrypt, received)
            } catch (e: IOException) {
                if (!stopped) log("connection failed: ${e.message}")
            } finally {
                listOf(client, remote).forEach { runCatching { it.close() }; sockets -= it }
            }
        }

        private fun pump(from: InputStream, to: OutputStream, code: (ByteArray) -> ByteArray, count: AtomicLong) {
            val buffer = ByteArray(8192)
            runCatching {
                while (true) {
                    val n = from.read(buffer)
                    if (n < 0) break
                    // Copies only the n bytes read, because the cipher takes a whole array.
                    val out = code(buffer.copyOf(n))
                    to.write(out)
                    // The app's side of the two: its bytes, without the IV.
                    count.addAndGet(minOf(n, out.size).toLong())
                }
            }
        }
    }

    companion object {
        private const val TCP = 6
        private const val UDP = 17
        private const val MTU = 32767
        private const val TIMEOUT = 10000
        /** The interface's own address, a private one. */
        private val ADDRESS = byteArrayOf(10, 8, 0, 2)
        /**
         * Static, so listeners can register before the service starts and stay across service
         * instances.
         */
        private val listeners = CopyOnWriteArrayList<VpnListener>()

        var instance: LocalVpnService? = null
            private set
        @Volatile
        var currentVpnIp: VpnIpModel? = null
        @Volatile
        var deviceInfo: String? = null

        /** True while the tunnel runs; setting it false stops the tunnel and ends the service. */
        @Volatile
        var isRunning = false
            set(value) {
                field = value
                // Writing true does nothing more, and writing false from anywhere closes the
                // tunnel.
                if (!value) instance?.tunnel?.close()
            }

        fun addListener(listener: VpnListener) {
            listeners.addIfAbsent(listener)
        }

        fun removeListener(listener: VpnListener) {
            listeners.remove(listener)
        }

        /**
         * Big-endian 16-bit read: bytes 0x01 0xBB give 443.
         */
        private fun u16(p: ByteArray, at: Int) = (p[at].toInt() and 0xff shl 8) or (p[at + 1].toInt() and 0xff)

        private fun put16(p: ByteArray, at: Int, value: Int) {
            p[at] = (value shr 8).toByte()
            p[at + 1] = value.toByte()
        }

        private fun sum(p: ByteArray, from: Int, to: Int, start: Long): Long {
            var s = start
            // Adds big-endian 16-bit words into a Long; an odd last byte is padded with a zero low
            // byte.
            for (i in from until to step 2) s += ((p[i].toInt() and 0xff) shl 8) + if (i + 1 < to) p[i + 1].toInt() and 0xff else 0
            return s
        }

        private fun fold(s: Long): Int {
            var v = s
            // Folds the carries back in: 0x1FFFE becomes 0xFFFE + 1 = 0xFFFF, which inverts to
            // 0x0000.
            while (v shr 16 != 0L) v = (v and 0xffff) + (v shr 16)
            return v.inv().toInt() and 0xffff
        }

        /** IPv4 header checksum and the TCP/UDP checksum at [at] (with the pseudo header). */
        private fun checksums(p: ByteArray, ihl: Int, n: Int, at: Int) {
            // The field must be zero while summing, or the old checksum would count toward the new
            // one.
            put16(p, 10, 0)
            put16(p, 10, fold(sum(p, 0, ihl, 0)))
            put16(p, at, 0)
            // The pseudo header is the addresses at bytes 12 to 19, the protocol, and the TCP/UDP
            // length n - ihl, added before the segment itself.
            val c = fold(sum(p, ihl, n, sum(p, 12, 20, (p[9].toLong() and 0xff) + n - ihl)))
            // A computed 0 is sent as 0xFFFF, because 0 in a UDP checksum means no checksum. In
            // ones' complement both values are equal, so TCP accepts either.
            put16(p, at, if (c == 0) 0xffff else c)
        }
    }
}
