package app.alarm;

import com.quadalia.version2.MainActivity;

/**
 * Re-enters takeSnapshot with the value it resumed with.
 */
public final class TakeSnapshotContinuation extends y0.c_2 {
    public final MainActivity this$0;
    public int label;
    public Object value;

    public TakeSnapshotContinuation(MainActivity mainActivity, w0.e_2 continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object j(Object obj) {
        this.value = obj;
        // The sign bit of label is set before takeSnapshot is entered again.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.takeSnapshot(this.this$0, null, null, 0, this);
    }
}
