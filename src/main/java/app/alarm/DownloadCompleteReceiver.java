/*
 * Broadcast receiver that waits for one specific download to finish, then unregisters itself and
 * completes a deferred with true so a waiting coroutine can resume.
 */
package app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalia.version2.MainActivity;
import kotlinx.coroutines.CompletableDeferred;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final MainActivity $activity;
    public final CompletableDeferred<Boolean> $job;
    public final long $myDownloadId;

    public DownloadCompleteReceiver(long downloadId, MainActivity mainActivity, CompletableDeferred<Boolean> job) {
        this.$myDownloadId = downloadId;
        this.$activity = mainActivity;
        this.$job = job;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The id arrives under DownloadManager's "extra_download_id" key; a broadcast without it
        // reads -1 and, like any other non-matching id, is ignored, leaving the deferred pending.
        long id = intent.getLongExtra("extra_download_id", -1L);
        if (id == this.$myDownloadId) {
            // Unregistering first means later broadcasts no longer reach this instance, so the
            // deferred is completed once.
            this.$activity.unregisterReceiver(this);
            Boolean valueOf = Boolean.TRUE;
            CompletableDeferred<Boolean> job = this.$job;
            // completes the job with true
            job.complete(valueOf);
        }
    }
}
