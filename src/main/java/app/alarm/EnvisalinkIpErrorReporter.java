/*
 * A one-step suspend block that answers a pending method-channel call with an error: call binds a
 * copy to the completion and runs invokeSuspend at once. That sends error code "ERROR" with a
 * fixed message and returns unit without suspending.
 */
package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;
import common.Helpers;
import continuation.Completion;
import coroutine.SuspendBlock;
import io.flutter.plugin.common.MethodChannel;
import suspension.SuspendMarker;
import unit.UnitValue;

// Reports that the Envisalink IP could not be found.
public final class EnvisalinkIpErrorReporter extends SuspendBlock implements TwoArgSuspendFunction {
    public EnvisalinkIpErrorReporter(MethodChannel.Result sink, Completion completion) {
        super(completion);
        this.sink = sink;
    }

    @Override
    public final Completion create(Object obj, Completion completion) {
        return new EnvisalinkIpErrorReporter(this.sink, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((EnvisalinkIpErrorReporter) create(scope, (Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        // The error carries no details object.
        Helpers.throwOnFailure(obj);
        // Only one reply may be sent on a method-channel result, so the caller must not answer the
        // same sink again.
        this.sink.error("ERROR", "Failed to find IP for envisalink", null);
        return UnitValue.INSTANCE;
    }

    public final MethodChannel.Result sink;
}
