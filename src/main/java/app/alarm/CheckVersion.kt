/*
 * Passes host, name, port and version to MainActivity.setOutputMode and answers the Flutter
 * callback with its result on the main thread via ChannelSendStringD.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 suspend fun checkVersion(activity: MainActivity, host: String, name: String, port: Int, version: Int, callback: MethodChannel.Result) {
       val  result = MainActivity.setOutputMode(activity, host, name, port, version)
       withContext(Dispatchers.Main) {app.alarm.ChannelSendStringD(callback,result, null).call(this, null)}
}
