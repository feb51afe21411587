/*
 * Calls MainActivity.resetDevice with host, name and port, then answers the Flutter callback with
 * the result on the main thread via ChannelSendStringC.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncStatus(activity: MainActivity, host: String, name: String, port: Int, callback: MethodChannel.Result) {
       val  result = MainActivity.resetDevice(activity, host, name, port)
       withContext(Dispatchers.Main) {app.alarm.ChannelSendStringC(callback,result, null).call(this, null)}
}
