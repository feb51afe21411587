package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;
import com.quadalia.version2.MainActivity;

/**
 * Suspend lambda that forwards a received UDP message over the method channel.
 */
public final class UdpMessageNotifier extends y0.g_2 implements TwoArgSuspendFunction {
    public final String message;

    public UdpMessageNotifier(String message, w0.e_2 completion) {
        super(completion);
        this.message = message;
    }

    @Override
    public final w0.e_2 b(Object scope, w0.e_2 completion) {
        return new UdpMessageNotifier(message, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((UdpMessageNotifier) b((N0.w_2) scope, (w0.e_2) completion)).j(t0.g_2.a);
    }

    @Override
    public final Object j(Object $result) {
        x0.a_2 suspended = x0.a_2.COROUTINE_SUSPENDED;

        h0.a_2.I($result);

        // Read once into a local so the null check and the call see the same reference.
        j0.i_2 methodChannel = MainActivity.methodChannel;
        // With no channel set, the message is dropped and only an error line is printed.
        if (methodChannel != null) {
            methodChannel.a("onUdpMessageReceived", this.message, null);
        } else {
            System.out.println((Object) "Error: MethodChannel is null");
        }

        return t0.g_2.a;
    }
}
