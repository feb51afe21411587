package app.bridge.function;

/**
 * Function of two arguments; suspend lambdas are invoked with
 * (scope, completion).
 */
public interface TwoArgSuspendFunction extends t0.a_2 {
    /**
     * Implementations here cast param to N0.w_2 and completion to w0.e_2.
     */
    Object call(Object param, Object completion);
}
