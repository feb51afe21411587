package app.alarm;

import android.widget.Toast;

import com.quadalia.version2.MainActivity;

/**
 * Shows a short "Downloading APK..." toast on the given activity.
 */
public final class ApkDownloadToastCoroutine extends y0.g_2 implements E0.p_2 {
    public final MainActivity $activity;

    public ApkDownloadToastCoroutine(MainActivity mainActivity, w0.e_2 continuation) {
        super(continuation);
        this.$activity = mainActivity;
    }

    @Override
    public final w0.e_2 b(Object obj, w0.e_2 continuation) {
        // Each call builds a new instance, so one coroutine object is never reused.
        return new ApkDownloadToastCoroutine(this.$activity, continuation);
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        ApkDownloadToastCoroutine coroutine = (ApkDownloadToastCoroutine) b((N0.w_2) obj, (w0.e_2) obj2);
        t0.g_2 unit = t0.g_2.a;
        coroutine.j(unit);
        return unit;
    }

    @Override
    public final Object j(Object obj) {
        h0.a_2.I(obj);
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.$activity, "Downloading APK...", 0).show();
        return t0.g_2.a;
    }
}
