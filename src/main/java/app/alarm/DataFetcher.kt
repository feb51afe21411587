/*
 * Forwards key, token and id to MainActivity.startRecording and reports its result to Flutter.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DataFetcher(
    activity: MainActivity,
    key: String,
    token: String,
    id: Int,
    callback: MethodChannel.Result
) {
    val result = MainActivity.startRecording(activity, key, token, id)
    // Only the callback switches to the main thread; startRecording runs wherever the coroutine
    // was launched.
    withContext(Dispatchers.Main) {
        callback.success(result)
    }
}
