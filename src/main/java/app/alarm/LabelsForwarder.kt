/*
 * Moves a labels request onto the IO dispatcher; LabelsRequest builds the reply and delivers it
 * itself, so nothing is returned here.
 */
package app.alarm

import com.quadalia.version2.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LabelsForwarder(
    private val activity: MainActivity,
    private val host: String?,
    private val password: String?,
    private val callback: MethodChannel.Result
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            LabelsRequest(activity, host, password, callback).invoke()
        }
    }
}
