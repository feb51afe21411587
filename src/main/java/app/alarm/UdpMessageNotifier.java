/*
 * Forwards a received UDP text to the Dart side by invoking "onUdpMessageReceived" on the static
 * MainActivity.methodChannel. call builds a fresh instance through create and runs invokeSuspend
 * at once; it has no suspension point. A failed resume value is rethrown first. When the channel
 * is absent the message is dropped with a printed error.
 */
package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;
import com.quadalia.version2.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda that forwards a received UDP message over the method channel.
 */
public final class UdpMessageNotifier extends SuspendLambda implements TwoArgSuspendFunction {
    public final String message;

    public UdpMessageNotifier(String message, Continuation completion) {
        super(2, completion);
        this.message = message;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new UdpMessageNotifier(message, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((UdpMessageNotifier) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure($result);

        // The static field is read on each run, so a channel set after construction is still used.
        MethodChannel methodChannel = MainActivity.methodChannel;
        if (methodChannel != null) {
            // Passing null as the callback means no reply or error from Dart is observed.
            methodChannel.invokeMethod("onUdpMessageReceived", this.message, null);
        } else {
            System.out.println((Object) "Error: MethodChannel is null");
        }

        return Unit.INSTANCE;
    }
}
