/*
 * A suspend block that runs to completion in one step: call makes a copy bound to the completion
 * and runs invokeSuspend immediately.
 */
package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;
import channel.ChannelResult;
import common.Helpers;
import continuation.Completion;
import coroutine.SuspendBlock;
import reply.PendingReply;
import suspension.SuspendMarker;
import unit.UnitValue;

// Hands the stored text to the sink's reply.
public final class CommandRelayU extends SuspendBlock implements TwoArgSuspendFunction {
    public CommandRelayU(ChannelResult sink, String text, Completion completion) {
        super(completion);
        this.sink = sink;
        this.text = text;
    }

    @Override
    public final Completion create(Object obj, Completion completion) {
        return new CommandRelayU(this.sink, this.text, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((CommandRelayU) create(scope, (Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value ahead of the reply, so nothing is sent; the sink must be
        // a PendingReply for the cast.
        Helpers.throwOnFailure(obj);
        ((PendingReply) this.sink).success(this.text);
        return UnitValue.INSTANCE;
    }

    public final ChannelResult sink;
    public final String text;
}
