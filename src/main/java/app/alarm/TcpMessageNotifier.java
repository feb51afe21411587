/*
 * Runnable that passes one TCP message string to Flutter by calling "onTcpMessageReceived" on the
 * shared MainActivity.methodChannel, without waiting for a reply. Both variants do the same; when
 * the channel is not set, the message is only logged as an error and dropped.
 */
package app.alarm;

import com.quadalia.version2.MainActivity;
import com.quadalia.version2.TcpListenerService;
import io.flutter.plugin.common.MethodChannel;

public final class TcpMessageNotifier implements Runnable {
    public final int variant;
    public final String message;

    public TcpMessageNotifier(String message, int variant) {
        this.variant = variant;
        this.message = message;
    }

    @Override
    public final void run() {
        int i = this.variant;
        String msg = this.message;
        switch (i) {
            case 0: {
                MethodChannel methodChannel2 = MainActivity.methodChannel;
                if (methodChannel2 != null) {
                    // Flutter requires invokeMethod on the platform main thread, so run has to
                    // execute there, for example through a Handler on the main Looper.
                    methodChannel2.invokeMethod("onTcpMessageReceived", msg, null);
                    return;
                }
                System.out.println((Object) "Error: MethodChannel is null");
                return;
            }
            default: {
                TcpListenerService tcpListenerService = TcpListenerService.instance;
                MethodChannel methodChannel4 = MainActivity.methodChannel;
                if (methodChannel4 != null) {
                    methodChannel4.invokeMethod("onTcpMessageReceived", msg, null);
                    return;
                }
                System.out.println((Object) "Error: MethodChannel is null");
                return;
            }
        }
    }
}
