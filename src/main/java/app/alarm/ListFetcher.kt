/*
 * Hands index, token, id and code to MainActivity.setCameraId and returns its result to Flutter.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ListFetcher(
    activity: MainActivity,
    token: String,
    id: String,
    index: Int,
    code: String,
    callback: MethodChannel.Result
) {

    // setCameraId takes index before activity, so its argument order differs from this function's
    // parameters.
    val result = MainActivity.setCameraId(index,activity,token,id,code)
    withContext(Dispatchers.Main) {
        callback.success(result)
    }
}
