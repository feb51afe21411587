/*
 * Triggers a resync on the device at host and reports the outcome to the Flutter callback through
 * a result reply on the main dispatcher. Unlike the status requests, it also rejects empty host or
 * password strings, not just null ones. It bounds the call with a timeout. The reply text is the
 * response body or a JSON error object. A socket timeout gets its own fixed error value, so the
 * caller can tell a silent device apart from other failures.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class ResyncRequest(
    private val activity: MainActivity,
    private val host: String?,
    private val password: String?,
    private val callback: MethodChannel.Result
) {
    suspend operator fun invoke() {
        println("A resync has been called")
        val resultData = if (host.isNullOrEmpty() || password.isNullOrEmpty()) {
            """{"error": "IP address or password is missing"}""".also {
                println("IP address or password is missing")
            }
        } else {
            // callTimeout limits the whole call, from connecting through receiving the response,
            // to 8 seconds.
            val client = OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url("http://$host/A")
                .header("Authorization", basicAuthHeader(password))
                .build()

            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        "HTTP error: ${response.code}".also { println(it) }
                        """{"error": "HTTP error: ${response.code}"}"""
                    } else {
                        response.body?.string() ?: """{"error": "No response body"}"""
                    }
                }
            } catch (e: SocketTimeoutException) {
                // Socket timeouts map to the fixed error value timeout instead of the exception
                // message.
                println("Timeout occurred: No response received within 8 second")
                """{"error": "timeout"}"""
            } catch (e: Exception) {
                "Exception occurred during resync: ${e.localizedMessage}".also { println(it) }
                """{"error": "${e.localizedMessage}"}"""
            } finally {
                println("Resync execution completed")
            }
        }

        withContext(Dispatchers.Main) {
            ResultReplyCoroutine(callback, resultData, null).invoke(this, null)
        }
    }
}
