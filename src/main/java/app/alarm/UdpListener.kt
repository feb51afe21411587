/*
 * Listens for UDP datagrams on the given port with broadcast enabled, decodes each one as a string
 * and hands it to UdpMessageNotifier on the main thread. It keeps looping until the coroutine's
 * job stops being active. An error on a single packet is logged and the loop continues, while a
 * setup error ends the function. The activity's multicast lock is released in every case.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.net.DatagramPacket
import java.net.DatagramSocket

suspend fun CoroutineScope.udpListener(port: Int, activity: MainActivity) {
    try {
        DatagramSocket(port).apply {
            broadcast = true
        }.let { socket ->
            val buffer = ByteArray(4096)
            val packet = DatagramPacket(buffer, buffer.size)
            println("UDP listener started on port $port")

            // Continuously listen for UDP packets until the coroutine is cancelled
            while (coroutineContext[Job]?.isActive != false) { // Ensure listener is active
                try {
                    socket.receive(packet)
                    val res = String(packet.data, 0, packet.length)
                    println("Received UDP message: $res")

                    // Notify on the main thread

                    withContext(Dispatchers.Main) {app.alarm.UdpMessageNotifier(res, null).call(this, null) }

                } catch (e: Exception) {
                    println("Error receiving UDP message: ${e.localizedMessage}")
                    e.printStackTrace()  // Debugging
                }
            }
            socket.close()
        }
    } catch (e: Exception) {
        println("Error setting up UDP listener: ${e.localizedMessage}")
        e.printStackTrace()  // Debugging
    } finally {
        // The safe call skips the release when no multicast lock is set.
        activity.multicastLock?.release()
    }
}
