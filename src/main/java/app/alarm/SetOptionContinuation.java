package app.alarm;

import com.quadalia.version2.MainActivity;

/**
 * Re-enters setOption with the value it resumed with.
 */
public final class SetOptionContinuation extends y0.c_2 {
    public final MainActivity this$0;
    public int label;
    public Object value;

    public SetOptionContinuation(MainActivity mainActivity, w0.e_2 continuation) {
        super(continuation);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object j(Object obj) {
        this.value = obj;
        // The sign bit of label is set before setOption is entered again.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.setOption(0, this.this$0, null, null, null, this);
    }
}
