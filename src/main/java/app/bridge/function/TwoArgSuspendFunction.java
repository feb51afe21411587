package app.bridge.function;


/**
 * Function of two arguments; suspend lambdas are invoked with
 * (scope, completion).
 */
public interface TwoArgSuspendFunction extends kotlin.Function<Object> {
    /**
     * Implementations here cast param to CoroutineScope and completion to Continuation.
     */
    Object call(Object param, Object completion);
}
