/*
 * Fetches a JSON document over plain HTTP from a device at the given address using Basic
 * authentication, and answers the Flutter callback with a string holding either the response body
 * or a small JSON object with an error key. Missing input, a non-2xx status, an empty body or an
 * exception from the call each produce such an error object through success rather than an error
 * call, so the Dart side must inspect the JSON.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

suspend fun fetchSystemInfo(activity: MainActivity, ipAddress: String?, password: String?, outcome: MethodChannel.Result) {
    println("requesting system info")
    val result = if (ipAddress != null && password != null) {
        val client = OkHttpClient()
        val systemInfoEndpoint = "E"
        val url = "http://$ipAddress/$systemInfoEndpoint"

        val request = Request.Builder()
            .url(url)
            .header("Authorization", basicAuthHeader(password))
            .build()

        try {
            // execute blocks the current thread, and use closes the response whichever branch
            // runs.
            client.newCall(request).execute().use { response ->
                val code = response.code
                if (!response.isSuccessful) {
                    println("HTTP error: $code")
                    "{\"error\": \"HTTP error: $code\"}"
                } else {
                    val body = response.body?.string() ?: "{\"error\": \"No response body\"}"
                    println("Response Body: $body")
                    body
                }
            }
        } catch (e: Exception) {
            println("Exception occurred during system info request: ${e.localizedMessage}")
            "{\"error\": ${JSONObject.quote(e.localizedMessage.toString())}}"
        } finally {
            println("System info request execution completed")
        }
    } else {
        println("IP address or password is missing")
        "{\"error\": \"IP address or password is missing\"}"
    }

    withContext(Dispatchers.Main) {
        outcome.success(result)
    }
}
