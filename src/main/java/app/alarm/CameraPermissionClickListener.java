package app.alarm;

import android.content.DialogInterface;

import com.quadalia.version2.MainActivity;

/**
 * When clicked, it asks for the camera permission and keeps the pending reply for whoever handles
 * the answer.
 */
public final class CameraPermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final j0.o_2 result;

    public CameraPermissionClickListener(MainActivity mainActivity, V.c_2 replyResult) {
        this.activity = mainActivity;
        this.result = replyResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        j0.i_2 methodChannel2 = MainActivity.methodChannel;
        MainActivity this$0 = this.activity;
        a0.e_2.h(this$0, "this$0");
        j0.o_2 $result = this.result;
        a0.e_2.h($result, "$result");
        // The callback is stored before the request, so it is in place when the answer arrives.
        this$0.permissionCallback = $result;
        g.d_2.x0(this$0, new String[]{"android.permission.CAMERA"}, this$0.permissionRequestCode);
    }
}
