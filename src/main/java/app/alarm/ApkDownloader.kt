/*
 * Drives one APK download for a Flutter method call and answers the MethodChannel result once:
 * success when the attempt returns true, DOWNLOAD_FAILED when it returns false, and ERROR carrying
 * the exception message when it throws.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApkDownloader(
    private val callback: MethodChannel.Result,
    private val activity: MainActivity,
    private val host: String
) {
    suspend operator fun invoke() {
        try {
            val result = withContext(Dispatchers.IO) {
                // host is passed unchanged as the attempt's url argument.
                ApkDownloadAttempt(activity, host).invoke()
            }

            if (result) {
                callback.success("APK download completed.")
            } else {
                callback.error("DOWNLOAD_FAILED", "Failed to download APK.", null)
            }
        } catch (e: Exception) {
            // An exception thrown by the attempt still produces a reply to the Flutter caller.
            callback.error("ERROR", "Error downloading APK: ${e.message}", null)
        }
    }
}
