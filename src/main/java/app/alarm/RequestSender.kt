/*
 * Runs UpdateCheck on the IO dispatcher and reports its value, or any exception's message, to
 * Flutter.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RequestSender(activity: MainActivity, callback: MethodChannel.Result) {
    try {
        // Run network request off the main thread
        val response = withContext(Dispatchers.IO) {
            // The second pair of parentheses invokes the value that UpdateCheck(activity) returns.
            UpdateCheck(activity)()
        }
        callback.success(response)

    } catch (e: Exception) {
        callback.error("REQUEST_FAILED", "Error making request: ${e.message}", null)
    }
}
