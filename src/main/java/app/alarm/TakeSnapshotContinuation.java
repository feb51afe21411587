/*
 * Holds the resume state for MainActivity.takeSnapshot while that call is suspended.
 */
package app.alarm;

import com.quadalia.version2.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TakeSnapshotContinuation extends ContinuationImpl {
    public final MainActivity this$0;
    public int label;
    public Object value;

    public TakeSnapshotContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // value keeps the resumed result; label gets its sign bit set before takeSnapshot is
        // re-entered with this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.takeSnapshot(this.this$0, null, null, 0, this);
    }
}
