// Stand-in for Firebase Cloud Functions' callable client: getHttpsCallable(name).call(data) posts
// {"data": <data as JSON>} to http://<host>:<port>/functions/<name> (host and port set with
// useEmulator) on a background thread, and completes its Task with the reply's "result".
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class FirebaseFunctions private constructor() {
    @Volatile
    private var origin: String? = null

    fun useEmulator(host: String, port: Int) {
        origin = "http://$host:$port"
    }

    fun getHttpsCallable(name: String) = HttpsCallableReference(this, name)

    internal fun call(name: String, data: Any?): Task<HttpsCallableResult> {
        val source = TaskCompletionSource<HttpsCallableResult>()
        val base = origin
        executor.execute {
            try {
                // Without a prior useEmulator call the Task fails with IllegalStateException,
                // unlike the SDK, which calls the function deployed for the project in its region.
                checkNotNull(base) { "No functions endpoint: useEmulator(host, port) was not called" }
                val connection = URL("$base/functions/$name").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10_000
                connection.readTimeout = 70_000
                connection.setRequestProperty("Content-Type", "application/json")
                val body = JSONObject().put("data", JSONObject.wrap(data) ?: JSONObject.NULL).toString()
                connection.outputStream.use { it.write(body.toByteArray()) }
                val code = connection.responseCode
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val reply = stream?.bufferedReader()?.use { it.readText() } ?: ""
                connection.disconnect()
                // A reply outside 200..299 fails the Task with IOException here, while the SDK
                // fails it with FirebaseFunctionsException carrying an error code.
                if (code !in 200..299) throw IOException("$name: HTTP $code $reply")
                val json = JSONObject(reply)
                if (!json.has("result")) throw IOException("$name: reply has no result: $reply")
                source.setResult(HttpsCallableResult(decode(json.get("result"))))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /** JSON objects become maps, arrays lists, null null. */
    private fun decode(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { decode(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { decode(value.get(it)) }
        else -> value
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { Thread(it, "firebase-functions").apply { isDaemon = true } }
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance() = instance
    }
}

class HttpsCallableReference internal constructor(private val functions: FirebaseFunctions, private val name: String) {
    fun call(data: Any?): Task<HttpsCallableResult> = functions.call(name, data)
}

class HttpsCallableResult internal constructor(val data: Any?)
