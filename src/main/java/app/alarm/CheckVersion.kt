package app.alarm

import com.quadalia.version2.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 suspend fun checkVersion(activity: MainActivity, host: String, name: String, port: Int, version: Int, callback: j0.o_2) {
       val  result = activity.setOutputMode(host, name, port, version)
       withContext(Dispatchers.Main) {app.alarm.ChannelSendStringD(callback,result)}
}
