/*
 * A one-step suspend block that forwards the message from its constructor to the Flutter side as
 * onUdpMessageReceived through MainActivity's static method channel. call binds a copy to the
 * completion and runs invokeSuspend at once, with no suspension.
 */
package app.alarm;

import android.util.Log;

import app.bridge.function.TwoArgSuspendFunction;
import com.quadalia.version2.MainActivity;
import common.Helpers;
import continuation.Completion;
import coroutine.SuspendBlock;
import suspension.SuspendMarker;
import unit.UnitValue;
import io.flutter.plugin.common.MethodChannel;

// Forwards a received UDP message over the shared method channel.
public final class UdpMessageForwarder extends SuspendBlock implements TwoArgSuspendFunction {
    public UdpMessageForwarder(String message, Completion completion) {
        super(completion);
        this.message = message;
    }

    @Override
    public final Completion create(Object obj, Completion completion) {
        return new UdpMessageForwarder(this.message, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((UdpMessageForwarder) create(scope, (Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, before the message is forwarded.
        Helpers.throwOnFailure(obj);
        // The channel is read once, so the check and the call see the same reference.
        MethodChannel method_channel = MainActivity.methodChannel;
        if (method_channel != null) {
            method_channel.invokeMethod("onUdpMessageReceived", this.message, null);
            return UnitValue.INSTANCE;
        } else {
            // With no channel the message is dropped, and the block returns the boxed int from
            // Log.e rather than unit.
            return new Integer(Log.e("UdpListenerService", "Error: MethodChannel is null"));
        }
    }

    public final String message;
}
