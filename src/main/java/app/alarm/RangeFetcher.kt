/*
 * Forwards key, token, page and count to MainActivity.setBrightness, then replies to Flutter with
 * its result on the main thread.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RangeFetcher(
    activity: MainActivity,
    key: String,
    token: String,
    page: Int,
    count: Int,
    callback: MethodChannel.Result
) {
    val result = MainActivity.setBrightness(activity, key, token, page, count)

    withContext(Dispatchers.Main) {
        callback.success(result)
    }
}
