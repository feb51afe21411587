package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;

/**
 * Suspend lambda that passes the message to the channel.
 */
public final class ChannelSendStringD extends y0.g_2 implements TwoArgSuspendFunction {
    public final j0.o_2 channel;
    public final String message;

    public ChannelSendStringD(j0.o_2 channel, String message, w0.e_2 completion) {
        super(completion);
        this.channel = channel;
        this.message = message;
    }

    /**
     * Each call gets a new instance holding the same channel and message.
     */
    @Override
    public final w0.e_2 b(Object scope, w0.e_2 completion) {
        return new ChannelSendStringD(channel, message, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((ChannelSendStringD) b((N0.w_2) scope, (w0.e_2) completion)).j(t0.g_2.a);
    }

    @Override
    public final Object j(Object $result) {
        x0.a_2 suspended = x0.a_2.COROUTINE_SUSPENDED;

        // The channel must be a V.c_2 at run time; any other j0.o_2 fails the cast below with
        // ClassCastException.
        h0.a_2.I($result);
        ((V.c_2) this.channel).c(this.message);
        return t0.g_2.a;
    }
}
