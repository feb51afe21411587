/*
 * Downloads an APK from a URL into the app's external downloads folder through the system
 * DownloadManager while a partial wake lock keeps the CPU running, and reports whether the
 * download succeeded. A DownloadCompleteReceiver is registered for the download-complete broadcast
 * and given the download ID and a CompletableDeferred, which this function then awaits. A toast
 * coroutine is started on the main thread during the wait. The wake lock is released in finally
 * whatever the outcome.
 */
package app.alarm

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.PowerManager
import com.quadalia.version2.MainActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun apkDownloader2(activity: MainActivity, apkUrl: String): Boolean {
    val apkFilePath = File(
        activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
        "app-release.apk"
    )

    // Check if the file exists
    if (apkFilePath.exists()) {

        // Removing the earlier file first means the later exists() check reflects this download
        // rather than a leftover file.
        println("Old APK deleted: ${apkFilePath.delete()}") // Delete the old APK file
    }


    // Acquire a wake lock to keep the device running
    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    val wakeLock = powerManager.run {
        newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::DownloadWakeLock")
    }.apply {
        // The timeout caps the lock at 600,000 ms even if the finally block is never reached.
        acquire(10 * 60 * 1000L /*10 minutes*/)
    }

    // Initialize DownloadManager
    val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val uri = Uri.parse(apkUrl)

    val request = DownloadManager.Request(uri)
        .setTitle("Downloading Update")
        .setDescription("Please wait while the update is being downloaded...")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "app-release.apk")

    val downloadId = downloadManager.enqueue(request)
    val downloadCompleted = CompletableDeferred<Boolean>()

    val receiver = DownloadCompleteReceiver(
        downloadId, activity,  downloadCompleted
    )
    activity.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    withContext(Dispatchers.Main) { app.alarm.ApkDownloadToastCoroutine(activity, null).invoke(this, null) }

    // Success needs both signals: if the deferred yields true but the file is missing, the result
    // is false; any exception while waiting yields false.
    return try {
        // Wait for download completion
        val downloadSuccess = downloadCompleted.await()
        apkFilePath.exists() && downloadSuccess
    } catch (e: Exception) {
        // Unregister receiver in case of exception
        activity.unregisterReceiver(receiver)
        println("Error during APK download: ${e.message}")
        false
    } finally {
        // The timed acquire may already have expired, and releasing a lock that is no longer held
        // would throw, so it is checked first.
        if (wakeLock.isHeld) {
            wakeLock.release()
            println("WakeLock released after download.")
        }
    }
}
