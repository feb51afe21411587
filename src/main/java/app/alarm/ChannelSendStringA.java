/*
 * Completes a Flutter method call with a fixed string from inside a coroutine. call builds a fresh
 * copy bound to the given completion through create, then runs invokeSuspend at once. That method
 * rethrows any failure it was resumed with, then hands message to channel.success. It has no
 * suspension point, so one pass returns Unit.
 */
package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda that passes the message to the channel.
 */
public final class ChannelSendStringA extends SuspendLambda implements TwoArgSuspendFunction {
    public final MethodChannel.Result channel;
    public final String message;

    public ChannelSendStringA(MethodChannel.Result channel, String message, Continuation completion) {
        super(2, completion);
        this.channel = channel;
        this.message = message;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        // Each start gets its own instance, sharing the captured channel and message but not
        // coroutine state.
        return new ChannelSendStringA(channel, message, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((ChannelSendStringA) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        // A failed Result is thrown here, so success is never sent for it.
        ResultKt.throwOnFailure($result);
        this.channel.success(this.message);
        return Unit.INSTANCE;
    }
}
