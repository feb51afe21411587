/*
 * Runs runUdpListenerLoop in a coroutine on the IO dispatcher with this service and the port from
 * the start intent, launching only when no loop is active. onDestroy closes socket, which this
 * class never assigns, before cancelling the scope. A thread blocked in a DatagramSocket receive
 * is woken by the close, not by coroutine cancellation.
 */
package com.quadalia.version2

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import app.alarm.runUdpListenerLoop
import java.net.DatagramSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

// Listens for UDP datagrams on the "port" extra in the background and passes each to Flutter.
class UdpListenerService : Service() {
    var socket: DatagramSocket? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    private var loop: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra gives port 0.
        val port = intent?.getIntExtra("port", 0) ?: 0
        // A null job, before the first start, counts as not active.
        if (loop?.isActive != true) {
            loop = scope.launch { runUdpListenerLoop(this@UdpListenerService, port) }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        socket?.close()
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        // Turns the screen on for a while and brings MainActivity to the front.
        fun wakeApp(service: UdpListenerService) {
            val power = service.getSystemService(POWER_SERVICE) as PowerManager
            // The wake flags are deprecated, hence the suppression. The timeout releases the lock
            // after 10 seconds on its own, since no reference to it is kept.
            @Suppress("DEPRECATION")
            power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "App:UdpWakeLock")
                .acquire(10_000L)
            // NEW_TASK is required to start an activity from a service, and REORDER_TO_FRONT
            // brings an existing MainActivity forward instead of stacking a new one.
            service.startActivity(
                Intent(service, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }
}
