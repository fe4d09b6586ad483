// Stands in for the app's backend: its REST API (device registration, server list, connection
// check, purchase and VIP reports) and the Firebase callable functions the Functions stand-in
// posts to. Listens on 127.0.0.1 only; answers from its data files under stubs/data.
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [table] maps a client address to its country and position (the register reply); [servers] is
 * the server-list body. Port 0 takes a free port, read back from [port].
 */
class BackendStandIn(
    port: Int = 18080,
    private val table: File = File("stubs/data/backend.json"),
    private val servers: File = File("stubs/data/servers.json")
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Reports and function calls received, as (path, body), e.g. ("functions/admob_revenue2", {"data":...}). */
    val received: MutableList<Pair<String, JSONObject>> = CopyOnWriteArrayList()

    val port: Int get() = server.address.port

    init {
        server.createContext("/api/register") { ex ->
            val client = ex.remoteAddress.address.hostAddress
            val place = JSON.parseObject(table.readText()).getJSONObject("clients").getJSONObject(client)
            reply(ex, if (place == null) JSONObject().fluentPut("code", 1).fluentPut("msg", "unknown client $client")
                else JSONObject().fluentPut("code", 0).fluentPut("data", JSONObject(place).fluentPut("client_ip", client)))
        }
        server.createContext("/api/servers") { ex -> reply(ex, servers.readText()) }
        for (path in listOf("/api/detect", "/api/purchase", "/api/vip")) {
            server.createContext(path) { ex -> record(ex); reply(ex, JSONObject().fluentPut("code", 0)) }
        }
        server.createContext("/functions/") { ex ->
            record(ex)
            reply(ex, JSONObject().fluentPut("result", JSONObject().fluentPut("code", 0)))
        }
    }

    fun start(): BackendStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    private fun record(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        received.add(ex.requestURI.path.removePrefix("/") to JSON.parseObject(body))
    }

    private fun reply(ex: HttpExchange, json: JSONObject) = reply(ex, json.toJSONString())

    private fun reply(ex: HttpExchange, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
