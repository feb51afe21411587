/*
 * Passes token, id, position and limit to MainActivity.setZoom and delivers its result to Flutter
 * on the main thread.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PagedFetcher(activity: MainActivity, token: String, id: String, position: Int, limit: Int, callback: MethodChannel.Result) {

    val result = MainActivity.setZoom(activity,token,id,position,limit)
    withContext(Dispatchers.Main) {
        callback.success(result)
    }
}
