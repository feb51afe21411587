/*
 * Runs the APK download step on the IO dispatcher and returns its Boolean outcome to the suspended
 * caller.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApkDownloadAttempt(
    private val activity: MainActivity,
    private val url: String
) {
    suspend operator fun invoke(): Boolean {
        return withContext(Dispatchers.IO) {
            apkDownloader2(activity, url)
        }
    }
}
