// Stands in for the device's VPN interface (the TUN device that VpnService.Builder.establish()
// opens), which Robolectric lacks: a Robolectric shadow of VpnService.Builder whose establish()
// gives the service one end of a connected pair of loopback datagram sockets, one IP packet per
// datagram; the test (as the network stack) reads and writes the other end, [VpnInterfaceStandIn.last].
// Also the system's marking of protected sockets, VpnService.protect(DatagramSocket), which
// Robolectric's ShadowVpnService leaves out. Use: @Config(shadows = [VpnInterfaceStandIn::class,
// ProtectStandIn::class]).
package standin

import android.net.LinkAddress
import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.io.FileDescriptor
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel

@Implements(VpnService.Builder::class)
class VpnInterfaceStandIn {
    @RealObject
    private lateinit var builder: VpnService.Builder

    /** The network side of an established interface, with what the Builder was given. */
    class Device(val address: InetAddress, val session: String?, private val network: DatagramChannel,
                 private val service: DatagramChannel) {
        fun write(packet: ByteArray) {
            network.write(ByteBuffer.wrap(packet))
        }

        /** The next packet the service wrote, or null after [timeoutMs]. */
        fun read(timeoutMs: Int = 5000): ByteArray? = runCatching {
            val p = DatagramPacket(ByteArray(65535), 65535)
            network.socket().apply { soTimeout = timeoutMs }.receive(p)
            p.data.copyOf(p.length)
        }.getOrNull()

        fun close() {
            network.close()
            service.close()
        }
    }

    /**
     * This always gives an interface, whereas Android's establish() gives null when the app is not
     * prepared for VPN.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor {
        val loopback = InetSocketAddress(InetAddress.getLoopbackAddress(), 0)
        val service = DatagramChannel.open().bind(loopback)
        val network = DatagramChannel.open().bind(loopback)
        service.connect(network.localAddress)
        network.connect(service.localAddress)
        val addresses = ReflectionHelpers.getField<List<LinkAddress>>(builder, "mAddresses")
        val session = ReflectionHelpers.getField<String?>(ReflectionHelpers.getField<Any>(builder, "mConfig"), "session")
        last = Device(addresses.first().address, session, network, service)
        // The service's end as a file descriptor, as a TUN device is one.
        val unsafe = ReflectionHelpers.getStaticField<sun.misc.Unsafe>(sun.misc.Unsafe::class.java, "theUnsafe")
        val fd = unsafe.getObject(service, unsafe.objectFieldOffset(service.javaClass.getDeclaredField("fd")))
        return ParcelFileDescriptor(fd as FileDescriptor)
    }

    companion object {
        @Volatile
        var last: Device? = null
    }
}

@Implements(VpnService::class)
class ProtectStandIn : ShadowVpnService() {
    /**
     * Always true and marks nothing. On a device, protect can fail with false.
     */
    @Implementation
    public override fun protect(socket: Socket): Boolean = true

    @Implementation
    fun protect(socket: DatagramSocket): Boolean = true
}
