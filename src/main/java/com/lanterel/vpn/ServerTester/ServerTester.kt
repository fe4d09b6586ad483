package com.lanterel.vpn.ServerTester

import android.content.Context
import com.lanterel.vpn.model.VpnIpModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.merge
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Checks that servers answer: a TCP connection to ip:port within [TIMEOUT] ms. The code of a
 * result is the connect time in ms (at least 1) on success, -1 when the connection fails.
 */
class ServerTester(context: Context) {

    /**
     * flowOn(IO) keeps the blocking connect off the collector's thread.
     */
    fun testServer(model: VpnIpModel): Flow<Pair<Int, VpnIpModel>> = flow {
        val start = System.nanoTime()
        // Nanoseconds / 1_000_000 gives ms; a 0.4 ms connect rounds to 0 and is raised to 1, so
        // success stays above 0.
        val code = try {
            // use closes the socket either way; a refused or timed-out connect throws and becomes
            // -1.
            Socket().use { it.connect(InetSocketAddress(model.ip, model.port), TIMEOUT) }
            ((System.nanoTime() - start) / 1_000_000).toInt().coerceAtLeast(1)
        } catch (e: Exception) {
            -1
        }
        emit(Pair(code, model))
    }.flowOn(Dispatchers.IO)

    /** Tests all servers at once; the first that answers, or null when none does. */
    suspend fun testServers(models: List<VpnIpModel>): Pair<Int, VpnIpModel>? =
        models.map { testServer(it) }.merge().firstOrNull { it.first > 0 }

    private companion object {
        const val TIMEOUT = 5000
    }
}
