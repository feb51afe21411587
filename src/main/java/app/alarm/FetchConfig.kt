package app.alarm

import com.quadalia.version2.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 suspend fun fetchConfig(activity: MainActivity, host: String, name: String, port: Int, callback: j0.o_2) {
       val  result = activity.setMotionDetection(host, name, port)
       withContext(Dispatchers.Main) {app.alarm.ChannelSendStringA(callback,result)}
}
