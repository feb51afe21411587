/*
 * Forwards token, id and maxResults to MainActivity.stopRecording and sends its result back over
 * the method channel.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailFetcher(
    activity: MainActivity,
    token: String,
    id: String,
    maxResults: Int,
    callback: MethodChannel.Result
) {
    val result = MainActivity.stopRecording(activity, token, id, maxResults)
    // The reply is sent on the main thread only after stopRecording has returned.
    withContext(Dispatchers.Main) {
        callback.success(result)
    }
}
