/*
 * Holds the resume state for MainActivity.runOnIoDispatcher while that call is suspended.
 */
package app.alarm;

import com.quadalia.version2.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RunOnIoDispatcherContinuation extends ContinuationImpl {
    public final MainActivity this$0;
    public int label;
    public Object value;

    public RunOnIoDispatcherContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // value stores the result delivered on resume; the sign bit of label is set before
        // runOnIoDispatcher is called again with this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.runOnIoDispatcher(this.this$0, this);
    }
}
