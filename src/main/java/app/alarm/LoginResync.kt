/*
 * Sends an authenticated GET to path A on the given host and returns the response body, or a JSON
 * error string, to Flutter. Every outcome, whether missing input, HTTP failure, empty body or
 * exception, becomes a string passed to callback.success, so Flutter never gets a channel error
 * from here.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

// Login execution function
suspend fun LoginResync(activity: MainActivity, newIpAddress: String?, newPassword: String?, callback: MethodChannel.Result) {
    println("login resync called")  // Log this function call

    // Both values are needed; if either is null no request is made.
    val result = if (newIpAddress != null && newPassword != null) {
        val client = OkHttpClient()
        val hostname = "http://$newIpAddress/A"
        val request = Request.Builder()
            .url(hostname)
            .header("Authorization", basicAuthHeader(newPassword))
            .build()

        try {
            // execute is synchronous and blocks the coroutine's thread until the response arrives.
            client.newCall(request)
                .execute().use { response ->  // Use `use` to ensure the response is closed automatically

                    if (!response.isSuccessful) {
                        println("HTTP error: ${response.code}")
                        // A non-2xx status such as 401 yields {"error": "HTTP error: 401"}.
                        return@use """{"error": "HTTP error: ${response.code}"}"""
                    }
                    response.body?.string()
                        ?: """{"error": "No response body"}"""
                }
        } catch (e: Exception) {
            val errorMessage = "Exception occurred during login: ${e.localizedMessage}"
            println(errorMessage)
            """{"error": ${JSONObject.quote(e.localizedMessage.toString())}}"""
        } finally {
            println("Login execution completed")  // Log after the login execution
        }
    } else {
        val errorMessage = "IP address or password is missing"
        println(errorMessage)
        """{"error": "$errorMessage"}"""
    }

    withContext(Dispatchers.Main) {
        callback.success(result) // Return the result
    }
}
