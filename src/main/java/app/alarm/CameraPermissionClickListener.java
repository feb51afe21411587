/*
 * Dialog button handler that asks Android for the camera permission on behalf of a pending Flutter
 * method call.
 */
package app.alarm;

import android.content.DialogInterface;

import com.quadalia.version2.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class CameraPermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public CameraPermissionClickListener(MainActivity mainActivity, MethodChannel.Result replyResult) {
        this.activity = mainActivity;
        this.result = replyResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MethodChannel methodChannel2 = MainActivity.methodChannel;
        MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        MethodChannel.Result $result = this.result;
        Intrinsics.checkNotNullParameter($result, "$result");
        // The pending reply is stored on the activity before the request because
        // requestPermissions returns at once and the outcome arrives later, tagged with the code
        // from getPERMISSION_REQUEST_CODE.
        this$0.permissionCallback = $result;
        this$0.requestPermissions(new String[]{"android.permission.CAMERA"}, this$0.getPERMISSION_REQUEST_CODE());
    }
}
