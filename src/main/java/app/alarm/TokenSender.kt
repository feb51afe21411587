/*
 * Calls MainActivity.runOnIoDispatcher and sends its result to Flutter on the main thread; any
 * exception becomes a PUSH_FAILED error.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TokenSender(
    activity: MainActivity,
    callback: MethodChannel.Result
) {
    try {
        // Run the token push operation and get the result
        val result = MainActivity.runOnIoDispatcher(activity)

        // Switch to the Main dispatcher to send the result to Flutter
        withContext(Dispatchers.Main) {
            callback.success(result) // Returns the operation result
        }
    } catch (e: Exception) {
        // If an error occurs, report it via the error callback
        withContext(Dispatchers.Main) {
            // The exception's details are dropped, so Flutter sees only the fixed code and
            // message.
            callback.error("PUSH_FAILED", "Error pushing token", null)
        }
    }
}
