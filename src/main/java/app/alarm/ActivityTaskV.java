package app.alarm;

import com.quadalia.version2.MainActivity;

/**
 * Continuation for MainActivity.resetDevice().
 */
public final class ActivityTaskV extends y0.c_2 {
    public final MainActivity activity;

    public ActivityTaskV(MainActivity activity, w0.e_2 completion) {
        super(completion);
        this.activity = activity;
    }

    public Object result;
    public int label;

    @Override
    public final Object j(Object $result) {
        this.result = $result;
        // Sets the sign bit and keeps the low 31 bits, so a label of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.resetDevice(this.activity, null, null, 0, this);
    }
}
