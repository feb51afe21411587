/*
 * Holds the resume state for MainActivity.getBatteryLevel while that call is suspended.
 */
package app.alarm;

import com.quadalia.version2.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetBatteryLevelContinuation extends ContinuationImpl {
    public final MainActivity this$0;
    public int label;
    public Object value;

    public GetBatteryLevelContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // value keeps the result the suspension resumed with; the sign bit of label is set before
        // getBatteryLevel is re-entered with this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.getBatteryLevel(this.this$0, null, null, 0, this);
    }
}
