package app.alarm;

/**
 * Sends msg once as the success reply to the pending result.
 */
public final class ResultReplyCoroutine extends y0.g_2 implements E0.p_2 {
    public final j0.o_2 $result;
    public final String $msg;

    public ResultReplyCoroutine(j0.o_2 result, String msg, w0.e_2 continuation) {
        super(continuation);
        this.$result = result;
        this.$msg = msg;
    }

    @Override
    public final w0.e_2 b(Object obj, w0.e_2 continuation) {
        return new ResultReplyCoroutine(this.$result, this.$msg, continuation);
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        ResultReplyCoroutine coroutine = (ResultReplyCoroutine) b((N0.w_2) obj, (w0.e_2) obj2);
        t0.g_2 unit = t0.g_2.a;
        coroutine.j(unit);
        return unit;
    }

    @Override
    public final Object j(Object obj) {
        h0.a_2.I(obj);
        String msg = this.$msg;
        ((V.c_2) this.$result).c(msg);
        return t0.g_2.a;
    }
}
