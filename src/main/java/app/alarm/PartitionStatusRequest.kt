/*
 * Asks the device at host for partition status over HTTP with Basic authorization and delivers the
 * outcome to the Flutter callback. A null host or password skips the network entirely. Otherwise
 * the result is the response body, or a JSON error object for a non-2xx status, a missing body or
 * any exception. An exception's message is escaped with JSONObject.quote so the object stays valid
 * JSON. The request blocks its thread, so it expects an IO context.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class PartitionStatusRequest(
    private val activity: MainActivity,
    private val host: String?,
    private val password: String?,
    private val callback: MethodChannel.Result
) {
    suspend operator fun invoke() {
        println("Requesting partition status")
        val resultData = if (host == null || password == null) {
            """{"error": "IP address or password is missing"}""".also {
                println("IP address or password is missing")
            }
        } else {
            val client = OkHttpClient()
            val url = "http://$host/C"
            println("Request URL for partition status: $url")

            val request = Request.Builder()
                .url(url)
                .header("Authorization", basicAuthHeader(password))
                .build()

            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        "HTTP error: ${response.code}".also { println(it) }
                        """{"error": "HTTP error: ${response.code}"}"""
                    } else {
                        // A 2xx response without a body still yields a JSON error string rather
                        // than null.
                        response.body?.string() ?: """{"error": "No response body"}"""
                    }
                }
            } catch (e: Exception) {
                "Exception occurred during partition status request: ${e.localizedMessage}".also { println(it) }
                """{"error": ${JSONObject.quote(e.localizedMessage.toString())}}"""
            } finally {
                println("Partition status request execution completed")
            }
        }

        // MethodChannel replies belong on the platform main thread, so the result is delivered
        // there.
        withContext(Dispatchers.Main) {
            StatusReplyCoroutine(callback, resultData, null).invoke(this, null)
        }
    }
}
