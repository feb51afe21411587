/*
 * Keeps the receiver, last result and state label of a suspended MainActivity.resetDevice call;
 * invokeSuspend stores the resumed value and re-enters that static method with this object as its
 * continuation.
 */
package app.alarm;

import com.quadalia.version2.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for MainActivity.resetDevice().
 */
public final class ActivityTaskV extends ContinuationImpl {
    public final MainActivity activity;

    public ActivityTaskV(MainActivity activity, Continuation completion) {
        super(completion);
        this.activity = activity;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit of label is the Kotlin convention that marks this object as being
        // resumed.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.resetDevice(this.activity, null, null, 0, this);
    }
}
