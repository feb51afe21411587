/*
 * Dialog button handler that answers a pending Flutter method call with the string "denied".
 */
package app.alarm;

import android.content.DialogInterface;

import com.quadalia.version2.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class DeniedClickListener implements DialogInterface.OnClickListener {
    public final MethodChannel.Result result;

    public DeniedClickListener(MethodChannel.Result replyResult) {
        this.result = replyResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MethodChannel methodChannel2 = MainActivity.methodChannel;
        MethodChannel.Result $result = this.result;
        Intrinsics.checkNotNullParameter($result, "$result");
        // A Flutter Result accepts only one reply, so after this press the call is finished and
        // nothing else may answer it.
        $result.success("denied");
    }
}
