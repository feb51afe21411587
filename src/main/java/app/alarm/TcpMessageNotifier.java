package app.alarm;

import com.quadalia.version2.MainActivity;
import com.quadalia.version2.TcpListenerService;

/**
 * Passes one received line to the method channel as onTcpMessageReceived. Both variants do the
 * same thing.
 */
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
                j0.i_2 methodChannel2 = MainActivity.methodChannel;
                if (methodChannel2 != null) {
                    methodChannel2.a("onTcpMessageReceived", msg, null);
                    return;
                }
                System.out.println((Object) "Error: MethodChannel is null");
                return;
            }
            default: {
                TcpListenerService tcpListenerService = TcpListenerService.instance;
                j0.i_2 methodChannel4 = MainActivity.methodChannel;
                if (methodChannel4 != null) {
                    methodChannel4.a("onTcpMessageReceived", msg, null);
                    return;
                }
                System.out.println((Object) "Error: MethodChannel is null");
                return;
            }
        }
    }
}
