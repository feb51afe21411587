/*
 * Binds a broadcast-enabled UDP socket on the given port, stores it on the service and receives
 * datagrams until that socket is closed. Each datagram is decoded as text, the app is woken
 * through UdpListenerService.wakeApp, and the text is passed to UdpMessageForwarder on the main
 * thread.
 */
package app.alarm

import android.util.Log
import com.quadalia.version2.UdpListenerService
import java.net.DatagramPacket
import java.net.DatagramSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runUdpListenerLoop(service: UdpListenerService, port: Int) {
    try {
        service.socket = DatagramSocket(port).apply { broadcast = true }
        // Datagrams longer than 1024 bytes are truncated to this buffer.
        val buffer = ByteArray(1024)
        val packet = DatagramPacket(buffer, buffer.size)

        Log.d("UdpListenerService", "UDP listener started on port $port")

        // Closing service.socket elsewhere ends this loop, while a failed receive is only logged
        // and the loop continues.
        while (service.socket?.isClosed == false) {
            try {
                service.socket?.receive(packet)
                val message = String(packet.data, 0, packet.length)
                Log.d("UdpListenerService", "Received UDP message: $message")

                UdpListenerService.wakeApp(service)

                Log.d("UdpListenerService", "app should be awake")

                withContext(Dispatchers.Main) {
                    UdpMessageForwarder(message, null).call(this, null)
                }
            } catch (e: Exception) {
                Log.e("UdpListenerService", "Error in UDP receive loop: ${e.message}")
            }
        }
    } catch (e: Exception) {
        Log.e("UdpListenerService", "Error setting up UDP listener: ${e.message}")
    } finally {
        service.socket?.close()
        Log.d("UdpListenerService", "UDP socket closed")
    }
}
