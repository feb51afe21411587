/*
 * Coroutine body that sends one string to Flutter as the successful reply of a pending method
 * call. invoke builds a fresh copy through create and runs it straight away, always returning
 * Unit.
 */
package app.alarm;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResultReplyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result $result;
    public final String $msg;

    public ResultReplyCoroutine(MethodChannel.Result result, String msg, Continuation continuation) {
        super(2, continuation);
        this.$result = result;
        this.$msg = msg;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResultReplyCoroutine(this.$result, this.$msg, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ResultReplyCoroutine coroutine = (ResultReplyCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String msg = this.$msg;
        // Flutter expects replies on the platform main thread and accepts one reply per Result, so
        // this works only when run on the main dispatcher, once per call.
        this.$result.success(msg);
        return Unit.INSTANCE;
    }
}
