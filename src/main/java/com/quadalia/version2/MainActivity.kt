/*
 * Hosts the Flutter UI in a full-screen activity that stays over the lock screen, and passes Dart
 * calls to native work over one method channel. configureFlutterEngine registers the channel and
 * sends every call to onMethodCall. That method reads ip, token and password from the argument
 * map, then answers at once, starts or stops services, or launches coroutines (mostly on the IO
 * dispatcher) that hand the reply object to helpers. The companion object keeps the channel in a
 * static field and offers blocking helpers: an HTTP command sender, wrappers that fix its command
 * code and query parameter, and MAC address lookups from network interfaces or the ARP table.
 * State shared across calls is the stored permission reply, the multicast lock and the static
 * channel.
 */
package com.quadalia.version2

import android.Manifest
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.FileProvider
import app.alarm.*
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.Collections
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : FlutterActivity(), MethodChannel.MethodCallHandler {
    @JvmField
    var socket: Socket? = null
    /**
     * Set by the "listenUdp" call, which overwrites it with a newly acquired lock each time it
     * runs.
     */
    var multicastLock: WifiManager.MulticastLock? = null

    @JvmField var permissionCallback: MethodChannel.Result? = null // Used to store callback for async permission result
    /**
     * Must equal the name the Dart side opens its MethodChannel with, because calls only pass
     * between ends that use the same string.
     */
    val channelName = "com.quadalia.app/channel"

    /**
     * onRequestPermissionsResult answers permissionCallback only for results carrying this code,
     * so any permission request meant to reach Flutter has to be made with it.
     */
    val PERMISSION_REQUEST_CODE = 1001

    /**
     * Opens the system page where the user can let this app change system settings and returns at
     * once without learning the outcome, so Settings.System.canWrite must be checked again later;
     * when the right is already held it only shows a toast.
     */
    fun requestWriteSettingsPermission() {
        if (!Settings.System.canWrite(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            this.startActivity(intent)
        } else {
            Toast.makeText(this, "Permission already granted!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Recomputed on every read from the current Wi-Fi connection; nothing is cached.
     */
    val subnetPrefix: String?
        get() {
            val wifi = applicationContext
                .getSystemService(WIFI_SERVICE) as WifiManager


            // The int holds the IPv4 address with the first octet in the low byte, so it is
            // unpacked low byte first; with no connection it is 0 and the prefix becomes "0.0.0".
            val ip = wifi.connectionInfo.ipAddress

            val bytes =
                byteArrayOf(
                    (ip and 0xff).toByte(),
                    (ip shr 8 and 0xff).toByte(),
                    (ip shr 16 and 0xff).toByte(),
                    (ip shr 24 and 0xff).toByte()
                )
            val addr = InetAddress.getByAddress(bytes)
            val parts = addr.hostAddress!!.split(".")
            return if (parts.size >= 3) parts[0] + "." + parts[1] + "." + parts[2] else null
        }

    /**
     * Hands app-release.apk from the app's own external Downloads folder to the system package
     * installer; a missing file ends with a toast and no intent is sent.
     */
    fun installDownloadedApk() {
        val apkFile = File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-release.apk")
        if (!apkFile.exists()) {
            Toast.makeText(this, "Downloaded APK not found.", Toast.LENGTH_SHORT).show()
            return
        }

        // The authority must match a FileProvider declared in the manifest with a path covering
        // this folder, or getUriForFile throws IllegalArgumentException; a content URI is needed
        // because file URIs cannot be passed to other apps on current Android versions.
        val apkUri = FileProvider.getUriForFile(this, "$packageName.provider", apkFile)


        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI; NEW_TASK starts it as its own
        // task.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        this.startActivity(intent)
    }

    /**
     * Creates a wake lock and a Wi-Fi lock, releases each only if it reports being held, disables
     * the keyguard, then relaunches this activity half a second later. Each step has its own try,
     * so a failure is only logged and the later steps and the relaunch still run.
     */
    fun restartApp() {
        val pm = this.getSystemService(POWER_SERVICE) as PowerManager
        val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        val km = this.getSystemService(KEYGUARD_SERVICE) as KeyguardManager


        try {
            // The wake lock step runs only while the screen is interactive.
            if (pm.isInteractive) {
                val wake = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "App:RestartWakeLock"
                )
                if (wake.isHeld) wake.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val wifiLock = wm.createWifiLock(
                WifiManager.WIFI_MODE_FULL, "App:RestartWifiLock"
            )
            if (wifiLock.isHeld) wifiLock.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // A KeyguardLock keeps the keyguard hidden until reenableKeyguard is called on that
            // same object.
            val keyguard = km.newKeyguardLock("App:KeyguardLock")
            keyguard.disableKeyguard()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val restartIntent =
            Intent(applicationContext, MainActivity::class.java)
        // CLEAR_TOP finishes any activities stacked above an existing MainActivity instance in the
        // task.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        // Because the start is posted, restartApp returns at once and the "restartApp" branch
        // replies to Flutter before the relaunch runs.
        Handler(mainLooper).postDelayed(
            {
                startActivity(restartIntent)
            }, 500
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide system UI
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )

        // Show over lock screen (API 27+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 the activity attributes take the place of the window flags;
            // FLAG_KEEP_SCREEN_ON is set only on the older branch below.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            val w = getWindow()
            w.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }


        // Request battery optimization exemption
        val powerManager = this.getSystemService(POWER_SERVICE) as PowerManager
        // This check runs on every creation, so the system exemption prompt can reappear each time
        // the activity is created until the user allows it.
        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.setData(Uri.parse("package:" + getPackageName()))
            startActivity(intent)
        }
    }


    /**
     * Re-applies the lock-screen window flags on all API levels and hides the bars again, so both
     * hold after returning from another screen such as the settings pages opened above.
     */
    public override fun onResume() {
        super.onResume()

        // Show over lock screen and hide system UI when activity resumes
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )

        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
    }

    /**
     * Sends the sensitivity as a Double extra; on API 26+ the service must be started in the
     * foreground, and the service then has to call startForeground within the system's time limit.
     */
    fun startCameraService(sensitivity: Double) {
        val serviceIntent = Intent(this, CameraForegroundService::class.java)
        serviceIntent.putExtra("sensitivity", sensitivity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }

    /**
     * Passes the port as an Int extra and uses a plain start on every API level.
     */
    fun startUdpListener(port: Int) {
        val serviceIntent = Intent(this, UdpListenerService::class.java)
        serviceIntent.putExtra("port", port)
        startService(serviceIntent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first entry of grantResults decides the answer; an empty array, which comes
            // back when the request is cancelled, counts as "denied".
            val granted = if ((grantResults.isNotEmpty())) {
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    "granted"
                } else {
                    "denied"
                }
            } else {
                "denied"
            }

            // With no stored callback nothing is sent; clearing it means a second result with this
            // code cannot answer the same Result, which Flutter accepts only once.
            permissionCallback?.success(granted)
            permissionCallback = null
        }
    }

    /**
     * Keeps the channel in the companion field so code outside the activity can reach it; a later
     * engine configuration replaces it, and setMethodCallHandler(this) sends every call into
     * onMethodCall.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor, channelName)
        methodChannel!!.setMethodCallHandler(this)
    }

    // Answers Flutter's calls; the arguments are a map keyed by the parameter names. Calls that
    // block run on the IO dispatcher and reply through the code each one has.
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // ip, token and password are read for every call and stay null when absent; branches that
        // need them use !!, which throws NullPointerException.
        val ip = call.argument<String>("ip")
        val token = call.argument<String>("token")
        val password = call.argument<String>("password")
        // Takes any Number because Dart ints arrive as Integer or Long; a missing key throws, and
        // in the launched branches that happens on the IO dispatcher rather than in onMethodCall.
        fun number(key: String) = call.argument<Number>(key)!!
        // New scopes are made per call with no Job tied to the activity, so launched work keeps
        // running after it is destroyed; each helper receives result and has to answer it itself.
        val io = CoroutineScope(Dispatchers.IO)
        val main = CoroutineScope(Dispatchers.Main)
        when (call.method) {
            "queryDeviceInfo" -> io.launch { ConfigFetcher(this@MainActivity, ip!!, token!!, number("slot").toInt(), result) }
            "startRecording" -> io.launch { DataFetcher(this@MainActivity, ip!!, token!!, number("slot").toInt(), result) }
            "stopRecording" -> io.launch { DetailFetcher(this@MainActivity, ip!!, token!!, number("slot").toInt(), result) }
            "setCameraId" -> io.launch {
                ListFetcher(this@MainActivity, ip!!, token!!, number("slot").toInt(), call.argument<String>("cameraId")!!, result)
            }
            "setChannel" -> io.launch {
                StatusFetcher(this@MainActivity, ip!!, token!!, number("slot").toInt(), call.argument<String>("channel")!!, result)
            }
            "setZoom" -> io.launch {
                // Argument order differs between helpers (zoom before camera here; slot first and
                // the result before ip for "setOption"), so check each signature when editing a
                // branch.
                PagedFetcher(this@MainActivity, ip!!, token!!, number("zoom").toInt(), number("camera").toInt(), result)
            }
            "setBrightness" -> io.launch {
                RangeFetcher(this@MainActivity, ip!!, token!!, number("brightness").toInt(), number("slot").toInt(), result)
            }
            "takeSnapshot" -> io.launch { probeHost(this@MainActivity, ip!!, token!!, number("slot").toInt(), result) }
            "setMotionDetection" -> io.launch { fetchConfig(this@MainActivity, ip!!, token!!, number("mode").toInt(), result) }
            "getBatteryLevel" -> io.launch { loadMessages(this@MainActivity, ip!!, token!!, number("slot").toInt(), result) }
            "resetDevice" -> io.launch { syncStatus(this@MainActivity, ip!!, token!!, number("slot").toInt(), result) }
            "setOutputMode" -> io.launch {
                checkVersion(this@MainActivity, ip!!, token!!, number("mode").toInt(), number("slot").toInt(), result)
            }
            "setOption" -> io.launch {
                fetchAndForward(number("slot").toInt(), this@MainActivity, result, ip!!, token!!, call.argument<String>("option")!!)
            }
            "pushToken" -> main.launch { TokenSender(this@MainActivity, result) }
            "login" -> io.launch { LoginResync(this@MainActivity, ip, password, result) }
            "resync" -> io.launch { ResyncRequest(this@MainActivity, ip, password, result)() }
            "getLabels" -> io.launch { LabelsForwarder(this@MainActivity, ip, password, result)() }
            "getPartitionStatus" -> io.launch { PartitionStatusRequest(this@MainActivity, ip, password, result)() }
            "getSystemInfo" -> io.launch { fetchSystemInfo(this@MainActivity, ip, password, result) }
            "getPanelMacAddress" -> io.launch {
                // Inside launch, this is the CoroutineScope, passed along with nulls; the reply is
                // made on Main because Flutter expects Result calls on the platform thread.
                val mac = MacAddressFetcher(ip, password, null).invoke(this, null)
                withContext(Dispatchers.Main) { result.success(mac) }
            }
            "getEnvisalinkIp" -> io.launch {
                // The cast throws ClassCastException for anything other than a String, null
                // included; a string starting with "Error:" goes to the reporter object instead of
                // success.
                val found = EnvisalinkResolver(null).invoke(this, null) as String
                withContext(Dispatchers.Main) {
                    if (found.startsWith("Error:")) EnvisalinkIpErrorReporter(result, null).call(this, null) else result.success(found)
                }
            }
            "lookupMacAddress" -> io.launch {
                // lookupMacAddress blocks while ping runs, so it stays on IO; null means no usable
                // ARP entry.
                val mac = lookupMacAddress(ip)
                withContext(Dispatchers.Main) { result.success(mac) }
            }
            "getSubnetPrefix" -> result.success(subnetPrefix)
            "startTcpListener" -> {
                // Each call starts another thread with its own empty queue, and no reference to
                // the thread is kept here.
                Thread(TcpListenerTask(this, ip, password, LinkedBlockingQueue<Any>(), 0)).start()
                result.success(null)
            }
            "startTcpService" -> {
                startService(Intent(this, TcpListenerService::class.java).putExtra("ip", ip).putExtra("password", password))
                // The reply is sent before the service starts; the stop branches reply with
                // stopService's Boolean, which is true only when a running instance was stopped.
                result.success(null)
            }
            "stopTcpService" -> result.success(stopService(Intent(this, TcpListenerService::class.java)))
            "listenUdp" -> {
                val wifi = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                // Wi-Fi passes multicast packets to an app only while it holds a multicast lock,
                // so it is acquired before the listener starts.
                multicastLock = wifi.createMulticastLock("App:UdpMulticastLock").apply { acquire() }
                // Runs the listener inside the activity's process in the IO scope, unlike
                // "startUdpListener", which starts UdpListenerService; the port is read inside the
                // coroutine.
                io.launch { udpListener(number("port").toInt(), this@MainActivity) }
                result.success(null)
            }
            "startUdpListener" -> {
                // Here the port is read on the main thread, so a missing key throws from
                // onMethodCall itself.
                startUdpListener(number("port").toInt())
                result.success(null)
            }
            "stopUdpListener" -> result.success(stopService(Intent(this, UdpListenerService::class.java)))
            "startCameraService" -> {
                startCameraService(number("sensitivity").toDouble())
                result.success(null)
            }
            "stopCameraService" -> result.success(stopService(Intent(this, CameraForegroundService::class.java)))
            "requestCameraPermission" ->
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    result.success("granted")
                } else {
                    // The dialog explains the request first, and the reply is left to the two
                    // listener objects given result.
                    AlertDialog.Builder(this)
                        .setTitle("Camera permission")
                        .setMessage("The camera watches for motion to wake the screen.")
                        .setPositiveButton("Allow", CameraPermissionClickListener(this, result))
                        .setNegativeButton("Deny", DeniedClickListener(result))
                        .show()
                }
            "checkForUpdate" -> main.launch { RequestSender(this@MainActivity, result) }
            "downloadApk" -> main.launch { ApkDownloader(result, this@MainActivity, call.argument<String>("url")!!)() }
            "installApk" -> {
                // installDownloadedApk only starts the installer, so success(null) says nothing
                // about whether installation happened.
                installDownloadedApk()
                result.success(null)
            }
            "restartApp" -> {
                // Replies right after the relaunch is posted, about 500 ms before it runs.
                restartApp()
                result.success(null)
            }
            "requestWriteSettingsPermission" -> {
                // The reply does not wait for the user on the settings page.
                requestWriteSettingsPermission()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        /**
         * Null until configureFlutterEngine runs; static, so only the most recently configured
         * engine's channel is held.
         */
        @JvmField var methodChannel: MethodChannel? = null

        /**
         * Returns the first non-null hardware address in enumeration order; %02x prints a negative
         * byte as its unsigned value, so the byte 0xA4 becomes "a4". An empty address array gives
         * an empty string, any exception gives "Error retrieving MAC address", and no address at
         * all gives "MAC not found".
         */
        val macAddress: String
            get() {
                try {
                    for (intf in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        val mac = intf.getHardwareAddress()
                        if (mac != null) {
                            // Format the MAC address as colon-separated hex
                            return mac.joinToString(":") { "%02x".format(it) }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return "Error retrieving MAC address"
                }
                return "MAC not found"
            }

        /**
         * Pings the target once so the kernel resolves it and adds an ARP entry, then reads
         * /proc/net/arp; a null targetIp makes exec throw NullPointerException, which the catch
         * turns into null.
         */
        @JvmStatic
        fun lookupMacAddress(targetIp: String?): String? {
            try {
                // First, ping to populate ARP table
                val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", targetIp))
                // waitFor blocks until ping exits, which can take as long as ping's own timeout
                // for an unreachable host.
                process.waitFor()
                process.destroy()

                // Try to read from /proc/net/arp
                val arpFile = File("/proc/net/arp")
                // A missing file gives null; an unreadable one throws and the catch also gives
                // null.
                if (!arpFile.exists()) {
                    return null
                }

                arpFile.bufferedReader().use { reader ->
                    reader.lineSequence()
                        .map { it.trim() }
                        .map { it.split("\\s+".toRegex()) }
                        .forEach { fields ->
                            if (fields.size >= 4 && fields[0] == targetIp) {
                                val mac = fields[3]
                                // The pattern checks only the shape, six two-character groups
                                // joined by colons; the first matching row wins, lowercased with
                                // ROOT so the device locale cannot change the letters.
                                if (mac.matches("..:..:..:..:..:..".toRegex())) {
                                    return mac.lowercase(Locale.ROOT)
                                }
                            }
                        }
                }
                return null
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Sends a command from Android to a remote device.
         *
         *
         * This function builds a URL using the given IP and token, sends an HTTP
         * request with an Authorization header, and returns the response as a
         * string.
         *
         *
         * How it works:
         * - It ensures the IP starts with "http://".
         * - Builds a URL like "http://<ip>/B?A=<command>&P=<deviceId>&<payloadJson>".
         * - Adds an Authorization header built from the token.
         * - Sends the request and reads the server's response.
         *
         * Return value:
         * - If successful, the function returns the text from the server.
         * - If there’s an error, it returns a JSON string with an error message, such
         * as:
         * "{"error": "HTTP error: 404"}"
         * - If there’s no response body, it returns:
         * "{"error": "No response body"}"
         *
         * This function always returns a string.
         *
         * Returns:
         * A string containing the server’s response or an error message in JSON
         * format.
         *
         * @param ip The IP address of the remote device (with or without "http://").
         * @param command The command to send (two-digit hex string, e.g., "01").
         * @param deviceId The device's ID (e.g., "0", "1").
         * @param payloadJson An extra query parameter (e.g., "C=1"), or "none".
         * @param token The token used for the Authorization header.
         */
        @JvmStatic
        fun sendCommand(
            ip: String?, command: String, deviceId: String,
            payloadJson: String, token: String,
        ): String {
            println("sending a command")
            val baseUrl = if (ip!!.startsWith("http://")) ip else "http://$ip"
            val fullUrl =
                if ((payloadJson != "none")) "$baseUrl/B?A=$command&P=$deviceId&$payloadJson"
                else "$baseUrl/B?A=$command&P=$deviceId"
            val client = OkHttpClient()

            // ---- Request ----
            val request =
                Request.Builder()
                    .url(fullUrl)
                    .header("Authorization", basicAuthHeader(token))
                    .build()

            // The URL and header are built before this try, so an IllegalArgumentException from
            // OkHttp for an invalid URL reaches the caller instead of becoming JSON.
            try {
                // execute() blocks the calling thread until the response arrives; use closes the
                // response on both return paths.
                client.newCall(request)
                    .execute()
                    .use { response ->
                        val responseCode = response.code

                        if (!response.isSuccessful) {
                            println("HTTP error: $responseCode")
                            return "{\"error\": \"HTTP error: $responseCode\"}"
                        }

                        return response.body?.string() ?: "{\"error\": \"No response body\"}"
                    }
            } catch (e: java.lang.Exception) {
                println("Exception occurred during sendAction864: " + e.localizedMessage)
                // Escape the message so the result stays valid JSON
                val message = e.localizedMessage?.replace("\\", "\\\\")?.replace("\"", "\\\"")
                return "{\"error\": \"$message\"}"
            }
        }

        @JvmStatic
        suspend fun getBatteryLevel(
            activity: MainActivity,
            ip: String,
            token: String,
            slot: Int,
        ): String {
            // The wrappers below each fix one command code and build the P value and optional
            // extra parameter; none switches dispatcher, so sendCommand's blocking request runs on
            // the caller's thread. Here P is the slot and no extra parameter is sent.
            return sendCommand(
                ip = ip,
                command = "09",
                deviceId = slot.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setCameraId(
            slot: Int,
            activity: MainActivity,
            ip: String,
            token: String,
            cameraId: String,
        ): String {
            // The id is inserted unencoded: cameraId "3" with slot 1 gives "A=03&P=1&C=3", and an
            // "&" inside the id would add further parameters.
            val jsonParam = "C=$cameraId"
            return sendCommand(
                ip = ip,
                command = "03",
                deviceId = slot.toString(),
                payloadJson = jsonParam,
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun startRecording(
            activity: MainActivity,
            ip: String,
            token: String,
            slot: Int,
        ): String {
            return sendCommand(
                ip = ip,
                command = "01",
                deviceId = slot.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun takeSnapshot(
            activity: MainActivity,
            ip: String,
            token: String,
            slot: Int,
        ): String {
            return sendCommand(
                ip = ip,
                command = "07",
                deviceId = slot.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setZoom(
            activity: MainActivity,
            ip: String,
            token: String,
            zoom: Int,
            camera: Int,
        ): String {
            // The camera number becomes P and zoom is padded to three digits: zoom 5, camera 2
            // gives "A=04&P=2&Z=005"; padStart never truncates, so 1234 stays "1234" and -5
            // becomes "0-5".
            val cam = camera.toString()

            val z = zoom.toString().padStart(3, '0')
            val payload = "Z=$z"

            return sendCommand(
                ip = ip,
                command = "04",
                deviceId = cam,
                payloadJson = payload,
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setOption(
            slot: Int,
            activity: MainActivity,
            ip: String,
            token: String,
            option: String,
        ): String {
            // The option string is sent as given, unpadded, unlike the two-digit value
            // setOutputMode builds for the same O key.
            val jsonParam = "O=$option"
            return sendCommand(
                ip = ip,
                command = "0C",
                deviceId = slot.toString(),
                payloadJson = jsonParam,
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setChannel(
            slot: Int,
            activity: MainActivity,
            ip: String,
            token: String,
            channel: String,
        ): String {
            // Same shape as setCameraId, with command "02" and the channel as the C value.
            val jsonParam = "C=$channel"
            return sendCommand(
                ip = ip,
                command = "02",
                deviceId = slot.toString(),
                payloadJson = jsonParam,
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setMotionDetection(
            activity: MainActivity,
            ip: String,
            token: String,
            mode: Int,
        ): String {
            // The mode itself is sent as P with no extra parameter: mode 2 gives "A=08&P=2".
            return sendCommand(
                ip = ip,
                command = "08",
                deviceId = mode.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun runOnIoDispatcher(activity: MainActivity): Any {
            // Enumerating network interfaces can block, so macAddress is read on IO; the String
            // comes back typed as Any.
            return withContext(Dispatchers.IO) {
                macAddress
            }
        }


        @JvmStatic
        suspend fun resetDevice(
            activity: MainActivity,
            ip: String,
            token: String,
            slot: Int,
        ): String {
            // P is the slot and nothing else is sent.
            return sendCommand(
                ip = ip,
                command = "0A",
                deviceId = slot.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun stopRecording(
            activity: MainActivity,
            ip: String,
            token: String,
            slot: Int,
        ): String {
            return sendCommand(
                ip = ip,
                command = "06",
                deviceId = slot.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun queryDeviceInfo(
            activity: MainActivity,
            ip: String,
            token: String,
            slot: Int,
        ): String {
            // Same form with command "00": slot 4 gives "A=00&P=4".
            return sendCommand(
                ip = ip,
                command = "00",
                deviceId = slot.toString(),
                payloadJson = "none",
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setOutputMode(
            activity: MainActivity,
            ip: String,
            token: String,
            mode: Int,
            slot: Int,
        ): String {
            val cam = slot.toString()

            // Mode is padded to two digits: mode 3, slot 1 gives "A=0B&P=1&O=03".
            val z = mode.toString().padStart(2, '0')
            val payload = "O=$z"

            return sendCommand(
                ip = ip,
                command = "0B",
                deviceId = cam,
                payloadJson = payload,
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }

        @JvmStatic
        suspend fun setBrightness(
            activity: MainActivity,
            ip: String,
            token: String,
            brightness: Int,
            slot: Int,
        ): String {
            val cam = slot.toString()

            // Uses the same Z key and three-digit padding as setZoom, with the slot as P:
            // brightness 80, slot 0 gives "A=05&P=0&Z=080".
            val z = brightness.toString().padStart(3, '0')
            val payload = "Z=$z"

            return sendCommand(
                ip = ip,
                command = "05",
                deviceId = cam,
                payloadJson = payload,
                token = token
            )
                ?: "{\"error\": \"No response from sendAction864 function\"}"
        }
    }
}
