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
 *   2 - connection restored: tells Flutter and sets the first-attempt flag (a) back to true
 *   3 - hands each line taken from the queue (a) to TcpMessageNotifier on the main thread; variant
 *       0 when an activity (b) is given, 1 without
 *   4 - ping monitor for the service (a): after pingAfterMs without a line (b holds the time of the
 *       last one) it sends "^00,$", after closeAfterMs it closes the connection so the listener
 *       reconnects; it ends with the connection it started on
 */
public final class BackgroundTask implements Runnable {
    public static long pingAfterMs = 30_000L;
    public static long closeAfterMs = 90_000L;

    public final int kind;
    public final Object a;
    public final Object b;

    public BackgroundTask(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 2: {
                    if (MainActivity.methodChannel != null) {
                        MainActivity.methodChannel.invokeMethod("onTcpMessageReceived", "connection restored", null);
                    }
                    ((Ref.BooleanRef) a).element = true;
                    return;
                }
                case 3: {
                    BlockingQueue queue = (BlockingQueue) a;
                    int variant = b instanceof MainActivity ? 0 : 1;
                    while (true) {
                        String line = (String) queue.take();
                        new Handler(Looper.getMainLooper()).post(new TcpMessageNotifier(line, variant));
                    }
                }
                default: {
                    TcpListenerService service = (TcpListenerService) a;
                    Ref.LongRef lastMessageTime = (Ref.LongRef) b;
                    Socket socket = service.socket;
                    long lastPing = lastMessageTime.element;
                    while (socket != null && service.socket == socket && !socket.isClosed()) {
                        Thread.sleep(Math.min(1000L, pingAfterMs));
                        long now = System.currentTimeMillis();
                        if (now - lastMessageTime.element >= closeAfterMs) {
                            System.out.println("No message for " + closeAfterMs + " ms, closing the connection");
                            service.closeConnection();
                            return;
                        }
                        if (now - Math.max(lastPing, lastMessageTime.element) >= pingAfterMs) {
                            new TcpCommandSender(service).run();
                            lastPing = now;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
