/*
 * Reads the update-check URL from the update.url system property, falling back to a built-in
 * default when it is unset, and fetches it on the IO dispatcher.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateCheck(private val activity: MainActivity) {
    suspend operator fun invoke(): Any? {
        return withContext(Dispatchers.IO) {
            val url = System.getProperty("update.url", "https://updates.example/default/checkForUpdate")
            HttpFetchContinuation(url, null).call(this, null)
        }
    }
}
