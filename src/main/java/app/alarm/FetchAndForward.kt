/*
 * Calls MainActivity.setOption with the timeout, host, password and value in the calling
 * coroutine, then returns its result to the Flutter callback on the main thread.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchAndForward(
    timeoutMs: Int,
    activity: MainActivity,
    outcome: MethodChannel.Result,
    host: String,
    password: String,
    value: String
) {
    val result = MainActivity.setOption(timeoutMs, activity, host, password, value)

    // The result callback has to be answered on the main thread
    withContext(Dispatchers.Main) {
        outcome.success(result)
    }
}
