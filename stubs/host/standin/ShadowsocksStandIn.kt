// Stands in for the shadowsocks servers of the server list (stubs/data/servers.json): one listener
// on 127.0.0.1 per listed port, with that server's method and password. Each connection sends an
// IV and the encrypted target address; the stand-in connects to that target (loopback only) and
// relays both ways, its own answers encrypted under a fresh IV. Ciphers straight from
// BouncyCastle, not the app's.
package standin

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import org.bouncycastle.crypto.StreamCipher
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.engines.BlowfishEngine
import org.bouncycastle.crypto.engines.CamelliaEngine
import org.bouncycastle.crypto.engines.SEEDEngine
import org.bouncycastle.crypto.io.CipherInputStream
import org.bouncycastle.crypto.io.CipherOutputStream
import org.bouncycastle.crypto.modes.CFBBlockCipher
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.params.ParametersWithIV
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.concurrent.thread

/** [anyPort] listens on free ports instead of the listed ones; [ports] maps listed → actual. */
class ShadowsocksStandIn(
    private val servers: File = File("stubs/data/servers.json"),
    private val anyPort: Boolean = false,
) {
    val ports = mutableMapOf<Int, Int>()
    private val sockets = mutableListOf<ServerSocket>()

    fun start(): ShadowsocksStandIn {
        val data = JSON.parseObject(servers.readText()).getJSONObject("data")
        val list = listOf(data.getJSONObject("fastest_server")) +
            data.getJSONObject("country_servers").values.flatMap { (it as JSONArray).map { s -> s as JSONObject } }
        for (s in list.distinctBy { it.getIntValue("port") }) {
            val port = s.getIntValue("port")
            val server = ServerSocket(if (anyPort) 0 else port, 50, InetAddress.getLoopbackAddress())
            sockets += server
            ports[port] = server.localPort
            thread(isDaemon = true) {
                while (true) {
                    val client = runCatching { server.accept() }.getOrNull() ?: break
                    thread(isDaemon = true) { serve(client, s.getString("method"), s.getString("password")) }
                }
            }
        }
        return this
    }

    fun stop() = sockets.forEach { it.close() }

    private fun cipher(method: String, password: String, encrypt: Boolean, iv: ByteArray?): Pair<StreamCipher, ByteArray> {
        val engine = when (method.substringBefore('-')) {
            "aes" -> AESEngine.newInstance()
            "camellia" -> CamelliaEngine()
            "bf" -> BlowfishEngine()
            "seed" -> SEEDEngine()
            else -> error("unknown method $method")
        }
        val keyLength = (Regex("\\d{3}").find(method)?.value?.toInt() ?: 128) / 8
        var key = ByteArray(0)
        var last = ByteArray(0)
        while (key.size < keyLength) {
            last = MessageDigest.getInstance("MD5").digest(last + password.toByteArray())
            key += last
        }
        val theIv = iv ?: ByteArray(engine.blockSize).also { SecureRandom().nextBytes(it) }
        val cipher = CFBBlockCipher.newInstance(engine, engine.blockSize * 8)
        cipher.init(encrypt, ParametersWithIV(KeyParameter(key.copyOf(keyLength)), theIv))
        return cipher to theIv
    }

    private fun serve(client: Socket, method: String, password: String) = runCatching {
        client.use {
            val raw = DataInputStream(client.getInputStream())
            val ivLength = if (method.startsWith("bf")) 8 else 16
            val iv = ByteArray(ivLength).also { raw.readFully(it) }
            val input = DataInputStream(CipherInputStream(raw, cipher(method, password, false, iv).first))
            val host = when (input.read()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) })
                3 -> InetAddress.getByName(String(ByteArray(input.read()).also { input.readFully(it) }))
                else -> return@runCatching
            }
            val port = input.readUnsignedShort()
            // Non-loopback targets are dropped without a reply, unlike a real shadowsocks server,
            // which connects to any address it is given.
            if (!host.isLoopbackAddress) return@runCatching
            Socket(host, port).use { target ->
                val (encrypt, outIv) = cipher(method, password, true, null)
                client.getOutputStream().write(outIv)
                thread(isDaemon = true) {
                    runCatching { input.copyTo(target.getOutputStream()); target.shutdownOutput() }
                }
                target.getInputStream().copyTo(CipherOutputStream(client.getOutputStream(), encrypt))
            }
        }
    }
}
