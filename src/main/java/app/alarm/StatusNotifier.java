/*
 * A Runnable that pushes one fixed status message to the Flutter side through MainActivity's
 * static method channel, with the message chosen by the code it was built with. Camera service
 * status goes as cameraServiceStatus with a Boolean, and the other codes go as
 * onTcpMessageReceived with a text. No result callback is passed, so any reply is ignored. When
 * the channel is null nothing is sent, and only code 2 logs that.
 */
package app.alarm;

import com.quadalia.version2.CameraForegroundService;
import com.quadalia.version2.MainActivity;
import com.quadalia.version2.TcpListenerService;
import text.StringHelper;
import unit.UnitValue;
import io.flutter.plugin.common.MethodChannel;

// Reports service status changes over the shared method channel.
// Selected by the `code` constructor argument:
//   0 - camera service status false
//   1 - camera service status true
//   2 - camera wake
//   3, 6 - tcp retrying connection
//   4 - tcp login failed
//   5 and any other code - tcp socket closed
public final class StatusNotifier implements Runnable {
    public StatusNotifier(int code) {
        this.code = code;
    }

    @Override
    public final void run() {
        int code = this.code;
        // unit stays null unless code 2 actually sent its message, so it records whether the
        // channel was present.
        UnitValue unit = null;
        switch (code) {
            case 0:
                boolean unused = CameraForegroundService.isRunning;
                // The static channel is read once into a local, so the null check and the call use
                // the same reference.
                MethodChannel method_channel = MainActivity.methodChannel;
                if (method_channel != null) {
                    method_channel.invokeMethod("cameraServiceStatus", Boolean.FALSE, null);
                }
                return;
            case 1:
                boolean unused2 = CameraForegroundService.isRunning;
                MethodChannel method_channel2 = MainActivity.methodChannel;
                if (method_channel2 != null) {
                    method_channel2.invokeMethod("cameraServiceStatus", Boolean.TRUE, null);
                }
                return;
            case 2:
                boolean unused3 = CameraForegroundService.isRunning;
                // Only this branch wraps invokeMethod in a try/catch; an exception in any other
                // branch leaves run uncaught.
                try {
                    MethodChannel method_channel3 = MainActivity.methodChannel;
                    if (method_channel3 != null) {
                        method_channel3.invokeMethod("onTcpMessageReceived", "cameraWake", null);
                        unit = UnitValue.INSTANCE;
                    }
                    // Null here means the channel was missing, because unit is set only right
                    // after invokeMethod returns.
                    if (unit == null) {
                        System.out.println((Object) "MethodChannel is null sending cameraWake");
                        return;
                    }
                    return;
                } catch (Exception exception) {
                    System.out.println((Object) StringHelper.concat("Exception sending cameraWake: ", exception.getMessage()));
                    return;
                }
            case 3:
            // Codes 3 and 6 send the same text.
            case 6:
                TcpListenerService tcp_listener_service = TcpListenerService.instance;
                MethodChannel method_channel4 = MainActivity.methodChannel;
                if (method_channel4 != null) {
                    method_channel4.invokeMethod("onTcpMessageReceived", "retrying connection", null);
                    return;
                }
                return;
            case 4:
                TcpListenerService tcp_listener_service2 = TcpListenerService.instance;
                MethodChannel method_channel5 = MainActivity.methodChannel;
                if (method_channel5 != null) {
                    method_channel5.invokeMethod("onTcpMessageReceived", "login failed", null);
                    return;
                }
                return;
            case 5:
                TcpListenerService tcp_listener_service3 = TcpListenerService.instance;
                MethodChannel method_channel6 = MainActivity.methodChannel;
                if (method_channel6 != null) {
                    method_channel6.invokeMethod("onTcpMessageReceived", "socket closed", null);
                    return;
                }
                return;
            // For example, code 7 or -1 ends here and sends the same text as code 5.
            default:
                TcpListenerService tcp_listener_service4 = TcpListenerService.instance;
                MethodChannel method_channel7 = MainActivity.methodChannel;
                if (method_channel7 != null) {
                    method_channel7.invokeMethod("onTcpMessageReceived", "socket closed", null);
                    return;
                }
                return;
        }
    }

    public final int code;
}
