package app.alarm

import com.quadalia.version2.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMessages(activity: MainActivity, host: String, name: String, port: Int, callback: j0.o_2) {
       val  result = activity.getBatteryLevel(host, name, port)
       withContext(Dispatchers.Main) {app.alarm.ChannelSendStringB(callback,result)}
}
