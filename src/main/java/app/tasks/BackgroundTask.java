/*
 * Runs one of three helper jobs on its own thread, chosen by kind; any kind other than 2 or 3
 * falls to the ping monitor. subject and extra are untyped and each branch casts them, so a task
 * built with the wrong objects fails with ClassCastException when it runs. Kind 3 loops until
 * interrupted, while the monitor rereads the service's socket field on every pass and so ends when
 * a reconnect or shutdown replaces or clears it.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import app.alarm.TcpCommandSender;
import app.alarm.TcpMessageNotifier;

import com.quadalia.version2.MainActivity;
import com.quadalia.version2.TcpListenerService;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;

import kotlin.jvm.internal.Ref;

/**
 * The TCP listener's helper threads, selected by kind:
 *   2 - connection restored: tells Flutter and sets the first-attempt flag (subject) back to true
 *   3 - hands each line taken from the queue (subject) to TcpMessageNotifier on the main thread;
 *       variant 0 when an activity (extra) is given, 1 without
 *   4 - ping monitor for the service (subject): after pingAfterMs without a line (extra holds the
 *       time of the last one) it sends "^00,$", after closeAfterMs it closes the connection so the
 *       listener reconnects; it ends with the connection it started on
 */
public final class BackgroundTask implements Runnable {
    /**
     * Static and mutable, so a change reaches every running monitor; each monitor pass also sleeps
     * no longer than this.
     */
    public static long pingAfterMs = 30_000L;
    /**
     * Counted from the last received line only; pings sent in between never postpone the close.
     */
    public static long closeAfterMs = 90_000L;

    public final int kind;
    public final Object subject;
    public final Object extra;

    public BackgroundTask(int kind, Object subject, Object extra) {
        this.kind = kind;
        this.subject = subject;
        this.extra = extra;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 2: {
                    if (MainActivity.methodChannel != null) {
                        MainActivity.methodChannel.invokeMethod("onTcpMessageReceived", "connection restored", null);
                    }
                    ((Ref.BooleanRef) subject).element = true;
                    return;
                }
                case 3: {
                    BlockingQueue queue = (BlockingQueue) subject;
                    // A null extra counts as no activity and gives variant 1.
                    int variant = extra instanceof MainActivity ? 0 : 1;
                    while (true) {
                        // Blocks until a line arrives, and an interrupt is the only way out; the
                        // queue must hold Strings.
                        String line = (String) queue.take();
                        // Posting keeps the lines in queue order on the main thread while this
                        // loop goes back to waiting.
                        new Handler(Looper.getMainLooper()).post(new TcpMessageNotifier(line, variant));
                    }
                }
                default: {
                    TcpListenerService service = (TcpListenerService) subject;
                    Ref.LongRef lastMessageTime = (Ref.LongRef) extra;
                    // Captured once so that a reconnect, which puts a different socket in the
                    // field, is noticed by identity.
                    Socket socket = service.socket;
                    // Starting from the last line's time makes the first ping come pingAfterMs
                    // after that line, not after this thread started.
                    long lastPing = lastMessageTime.element;
                    while (socket != null && service.socket == socket && !socket.isClosed()) {
                        Thread.sleep(Math.min(1000L, pingAfterMs));
                        long now = System.currentTimeMillis();
                        // Checked before the ping test. With the defaults and no lines at all,
                        // pings go out at about 30 s and 60 s, and at about 90 s the connection is
                        // closed instead of a third ping being sent.
                        if (now - lastMessageTime.element >= closeAfterMs) {
                            System.out.println("No message for " + closeAfterMs + " ms, closing the connection");
                            service.closeConnection();
                            return;
                        }
                        // The later of the last ping and the last line starts the wait, so one
                        // ping goes out per silent interval instead of on every pass.
                        if (now - Math.max(lastPing, lastMessageTime.element) >= pingAfterMs) {
                            new TcpCommandSender(service).run();
                            lastPing = now;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // Catching cleared the interrupt flag, so it is set again for whoever owns the thread.
            Thread.currentThread().interrupt();
        }
    }
}
