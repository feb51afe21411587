/*
 * Shows a short "Downloading APK..." toast on the given activity as a one-step coroutine body.
 * invoke builds a fresh copy bound to the same activity through create and runs it straight away,
 * so each call shows one toast and returns Unit.
 */
package app.alarm;

import android.widget.Toast;

import com.quadalia.version2.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ApkDownloadToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity $activity;

    public ApkDownloadToastCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.$activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ApkDownloadToastCoroutine(this.$activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApkDownloadToastCoroutine coroutine = (ApkDownloadToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Duration 0 is Toast.LENGTH_SHORT, and showing a toast needs a thread with a Looper,
        // normally the main thread.
        Toast.makeText(this.$activity, "Downloading APK...", 0).show();
        return Unit.INSTANCE;
    }
}
