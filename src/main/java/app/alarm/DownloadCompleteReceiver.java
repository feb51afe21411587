package app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalia.version2.MainActivity;

/**
 * Completes the job with true when the download it waits for has finished.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final MainActivity $activity;
    public final N0.l_2 $job;
    public final long $myDownloadId;

    public DownloadCompleteReceiver(long downloadId, MainActivity mainActivity, N0.m_2 job) {
        this.$myDownloadId = downloadId;
        this.$activity = mainActivity;
        this.$job = job;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        a0.e_2.h(context, "context");
        a0.e_2.h(intent, "intent");
        // When the extra is missing, the id reads as -1.
        long id = intent.getLongExtra("extra_download_id", -1L);
        if (id == this.$myDownloadId) {
            // It unregisters itself first, so it completes the job at most once per registration.
            // Broadcasts for other downloads are ignored.
            this.$activity.unregisterReceiver(this);
            Boolean valueOf = Boolean.TRUE;
            N0.c0_2 job = (N0.m_2) this.$job;
            Object outcome;
            // completes the job with true, trying again while the completion asks for a retry
            do {
                outcome = job.R(job.C(), valueOf);
            } while (outcome != N0.y_2.g_3 && outcome != N0.y_2.h && outcome == N0.y_2.i);
        }
    }
}
