/*
 * Reads lines from a host's TCP interface on port 4025, answers its login prompt with the password
 * and puts each received line on a blocking queue handed to a separately started BackgroundTask
 * thread. Variant 0 runs against MainActivity: it connects once and ends at end of stream or on
 * any error. Every other variant runs against TcpListenerService and loops, reconnecting after
 * each failure with a 5 or 40 second wait, starting a ping monitor and a forwarder thread per
 * connection and posting StatusNotifier codes to the main thread. The socket and output stream are
 * stored on the context object.
 */
package app.alarm;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import app.tasks.BackgroundTask;

import com.quadalia.version2.MainActivity;
import com.quadalia.version2.TcpListenerService;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class TcpListenerTask implements Runnable {
    /**
     * 0 selects the one-shot MainActivity listener and any other value the retrying
     * TcpListenerService loop; context has to be of the matching type or the cast in run throws
     * ClassCastException.
     */
    public final int variant;
    public final ContextWrapper context;
    public final String ip;
    public final int port;
    public final String password;
    /**
     * Passed on to the BackgroundTask threads started in run; every line this task reads is put
     * here.
     */
    public final BlockingQueue messageQueue;

    public TcpListenerTask(ContextWrapper context, String ip, String password, LinkedBlockingQueue messageQueue, int variant) {
        this.variant = variant;
        this.context = context;
        this.ip = ip;
        // The port is fixed at 4025 whatever the caller passes; it is not a constructor argument.
        this.port = 4025;
        this.password = password;
        this.messageQueue = messageQueue;
    }

    @Override
    public final void run() {
        // Checked exceptions such as InterruptedException from the retry sleep escape the inner
        // handlers; the outer catch hands every throwable to sneakyThrow so run can rethrow it
        // unchanged although Runnable declares none.
        try {
            switch (this.variant) {
                case 0: {
                    // Case 0 returns on every path, so control never falls through into the
                    // default branch.
                    final MainActivity this$0 = (MainActivity) this.context;
                    final int port = this.port;
                    MethodChannel methodChannel2 = MainActivity.methodChannel;
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    final String host = this.ip;
                    Intrinsics.checkNotNullParameter(host, "$ip");
                    final String password = this.password;
                    Intrinsics.checkNotNullParameter(password, "$password");
                    BlockingQueue messageQueue = this.messageQueue;
                    Intrinsics.checkNotNullParameter(messageQueue, "$messageQueue");
                    try {
                        // The Socket constructor blocks until connected or throws; the socket is
                        // stored on the activity so other code can close it, which makes the
                        // blocking reads below throw.
                        InputStream inputStream = (this$0.socket = new Socket(host, port)).getInputStream();
                        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        Socket socket2 = this$0.socket;
                        final OutputStream outputStream = socket2 != null ? socket2.getOutputStream() : null;
                        System.out.println((Object) ("TCP listener started on " + host + ":" + port));
                        // The forwarder thread is started once, after the connection exists, and
                        // gets the activity along with the queue.
                        new Thread(new BackgroundTask(3, messageQueue, this$0)).start();
                        while (true) {
                            Socket socket3 = this$0.socket;
                            boolean connected = false;
                            // Socket.isConnected stays true after a successful connect even once
                            // the socket is closed, so in practice the loop ends through a null
                            // readLine or an exception rather than this check.
                            if (socket3 != null && socket3.isConnected()) {
                                connected = true;
                            }
                            if (!connected) {
                                return;
                            }
                            String readLine = bufferedReader.readLine();
                            if (readLine != null) {
                                PrintStream out = System.out;
                                out.println((Object) ("Received TCP message in kotlin: " + readLine));
                                // The match is case-sensitive; the password goes out with a CR LF
                                // ending and is flushed at once so the host has it before the next
                                // read.
                                if (StringsKt.contains(readLine, "Login", false)) {
                                    out.println((Object) "Login prompt received. Sending password.");
                                    if (outputStream != null) {
                                        byte[] bytes = (password + "\r\n").getBytes(Charsets.UTF_8);
                                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                        outputStream.write(bytes);
                                    }
                                    if (outputStream != null) {
                                        outputStream.flush();
                                    }
                                    // The reply replaces the prompt in the queue: a line
                                    // containing "OK" becomes "Login succeeded", one with "FAILED"
                                    // becomes "Login failed", anything else is passed on as sent;
                                    // at end of stream nothing is queued and the next read ends
                                    // the loop.
                                    String readLine2 = bufferedReader.readLine();
                                    if (readLine2 == null) {
                                        continue;
                                    } else {
                                        if (StringsKt.contains(readLine2, "OK", false)) {
                                            readLine2 = "Login succeeded";
                                        } else if (StringsKt.contains(readLine2, "FAILED", false)) {
                                            readLine2 = "Login failed";
                                        }
                                        readLine = readLine2;
                                    }
                                }
                                // put waits for space if the queue is bounded, so a stalled
                                // consumer stalls reading as well.
                                messageQueue.put(readLine);
                            } else {
                                // End of stream: the host closed the connection, which ends this variant.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including a refused connection, ends variant 0 for good;
                        // there is no retry in this branch.
                        System.out.println((Object) Intrinsics.stringPlus("Error receiving TCP message: ", e.getMessage()));
                        return;
                    }
                }
                default: {
                    final TcpListenerService this$02 = (TcpListenerService) this.context;
                    final String host2 = this.ip;
                    final int port = this.port;
                    final String password = this.password;
                    BlockingQueue messageQueue2 = this.messageQueue;
                    TcpListenerService tcpListenerService = TcpListenerService.instance;
                    Intrinsics.checkNotNullParameter(this$02, "this$0");
                    Intrinsics.checkNotNullParameter(host2, "$ip");
                    Intrinsics.checkNotNullParameter(password, "$password");
                    Intrinsics.checkNotNullParameter(messageQueue2, "$messageQueue");
                    // Boxed so the BackgroundTask posted after a reconnect, running on the main
                    // thread, can change the flag the retry wait reads.
                    Ref.BooleanRef firstAttempt = new Ref.BooleanRef();
                    firstAttempt.element = true;
                    // False only on the first pass; it is set at the bottom of the loop, so every
                    // later pass counts as a retry whether the previous connection failed or ended
                    // quietly.
                    boolean isRetry = false;
                    while (true) {
                        System.out.println((Object) "at the top of the loop");
                        // A new box per connection, shared with that connection's ping monitor
                        // thread; the reader refreshes it on every non-empty line.
                        Ref.LongRef lastMessageTime = new Ref.LongRef();
                        lastMessageTime.element = System.currentTimeMillis();
                        try {
                            // Closing first releases whatever socket a previous pass left behind
                            // before a new one is opened.
                            this$02.closeConnection();
                            if (isRetry) {
                                System.out.println((Object) "Retrying TCP connection...");
                                // Status code 3 is posted to the main thread on each retry pass.
                                new Handler(Looper.getMainLooper()).post(new StatusNotifier(3));
                            }
                            System.out.println((Object) "opening the socket");
                            // Both the socket and its output stream live on the service, where
                            // closeConnection and shutdown can reach them from other threads.
                            this$02.outputStream = (this$02.socket = new Socket(host2, port)).getOutputStream();
                            Socket socket4 = this$02.socket;
                            InputStream inputStream2 = socket4 != null ? socket4.getInputStream() : null;
                            final BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream2));
                            System.out.println((Object) ("TCP listener connected on " + host2 + ":" + port));
                            String initialLine = bufferedReader2.readLine();
                            System.out.println((Object) ("Received on connect: " + initialLine));
                            // Only the first line is checked for the prompt, after trimming and
                            // case-sensitively; a first line that is not a prompt is logged and
                            // dropped, never queued.
                            if (initialLine != null && StringsKt.contains(StringsKt.trim((CharSequence) initialLine).toString(), "Login:", false)) {
                                OutputStream outputStream2 = this$02.outputStream;
                                if (outputStream2 != null) {
                                    // Unlike variant 0, the password here ends with a lone CR.
                                    byte[] bytes2 = (password + "\r").getBytes(Charsets.UTF_8);
                                    Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                                    outputStream2.write(bytes2);
                                }
                                OutputStream outputStream3 = this$02.outputStream;
                                if (outputStream3 != null) {
                                    outputStream3.flush();
                                }
                                System.out.println((Object) "Sent password for authentication.");
                                String authResponse = bufferedReader2.readLine();
                                System.out.println((Object) ("Authentication response: " + authResponse));
                                // Any non-null reply counts as success, whatever it says; only end
                                // of stream is treated as failure, which posts code 4, shuts the
                                // service down and ends this thread without retrying.
                                if (authResponse == null) {
                                    System.out.println((Object) "Authentication failed.");
                                    new Handler(Looper.getMainLooper()).post(new StatusNotifier(4));
                                    this$02.shutdown();
                                    return;
                                }
                                System.out.println((Object) "Authentication successful.");
                            }
                            if (isRetry) {
                                // Posted only once a retry has reconnected, carrying the
                                // first-attempt flag.
                                new Handler(Looper.getMainLooper()).post(new BackgroundTask(2, firstAttempt, null));
                            }
                            // A fresh ping monitor and forwarder are started for every connection,
                            // after the login step; the monitor gets this connection's
                            // lastMessageTime box.
                            Thread pingMonitorThread = new Thread(new BackgroundTask(4, this$02, lastMessageTime));
                            pingMonitorThread.start();
                            Thread messageForwarderThread = new Thread(new BackgroundTask(3, messageQueue2, null));
                            messageForwarderThread.start();
                            while (true) {
                                Socket socket5 = this$02.socket;
                                // Leaving the loop here without an exception skips the wait below
                                // and goes straight back to reconnect.
                                if (socket5 == null || !socket5.isConnected()) {
                                    break;
                                }
                                String message = bufferedReader2.readLine();
                                // Empty lines are skipped and do not refresh lastMessageTime.
                                if (message != null && message.length() != 0) {
                                    lastMessageTime.element = System.currentTimeMillis();
                                    boolean wakeScreen;
                                    // The prefix decides whether closeConnection runs: %01, %03 to
                                    // %05, %07, %08 and %0A never trigger it, %10 always does, %02
                                    // depends on its data field, and %06 and %09 have side effects
                                    // of their own.
                                    if (StringsKt.startsWith(message, "%01", false)) {
                                        wakeScreen = false;
                                    } else if (StringsKt.startsWith(message, "%02", false)) {
                                        wakeScreen = false;
                                        List list = StringsKt.split(message, new String[]{","}, false, 0);
                                        if (list.size() >= 2) {
                                            String trim = StringsKt.trim((CharSequence) (String) list.get(1)).toString();
                                            // For "%02,0004" the field "0004" is read as pairs
                                            // "00" then "04"; "04" is in the set, so wakeScreen
                                            // becomes true. With an odd length such as "000" the
                                            // last character is never read.
                                            if (trim.length() >= 2) {
                                                // the second field is read as two-character codes; some of them wake the screen
                                                int i3 = 0;
                                                while (true) {
                                                    if (i3 + 1 >= trim.length()) {
                                                        break;
                                                    }
                                                    String substring = trim.substring(i3, i3 + 2);
                                                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                                                    String upperCase = substring.toUpperCase(Locale.ROOT);
                                                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                                    // Each pair is upper-cased first, so "0c" matches
                                                    // "0C"; the scan stops at the first match.
                                                    if (SetsKt.setOf(new String[]{"04", "05", "08", "0C", "11"}).contains(upperCase)) {
                                                        wakeScreen = true;
                                                        break;
                                                    }
                                                    i3 += 2;
                                                }
                                            }
                                        }
                                    } else if (StringsKt.startsWith(message, "%03", false) || StringsKt.startsWith(message, "%04", false) || StringsKt.startsWith(message, "%05", false)) {
                                        wakeScreen = false;
                                    } else if (StringsKt.startsWith(message, "%06", false)) {
                                        // %06 keeps the newest distinct copy in the service's
                                        // lastMessage field; the line is still queued below.
                                        if (!Intrinsics.areEqual(message, this$02.lastMessage)) {
                                            this$02.lastMessage = message;
                                        }
                                        wakeScreen = false;
                                    } else if (StringsKt.startsWith(message, "%07", false) || StringsKt.startsWith(message, "%08", false)) {
                                        wakeScreen = false;
                                    } else if (StringsKt.startsWith(message, "%09", false)) {
                                        // %09 with the screen off closes the connection and pauses
                                        // 1.2 seconds, swallowing an interrupt during that pause;
                                        // the line is still queued below.
                                        if (!(this$02.isScreenOn())) {
                                            this$02.closeConnection();
                                            try {
                                                Thread.sleep(1200L);
                                            } catch (InterruptedException ignored) {
                                            }
                                        }
                                        wakeScreen = false;
                                    } else if (StringsKt.startsWith(message, "%0A", false)) {
                                        wakeScreen = false;
                                    } else if (StringsKt.startsWith(message, "%10", false)) {
                                        wakeScreen = true;
                                    } else {
                                        // every other message except ^00 wakes the screen
                                        wakeScreen = !StringsKt.startsWith(message, "^00", false);
                                    }
                                    // The action taken for a waking message is closeConnection on
                                    // the service; the message is queued afterwards either way.
                                    if (wakeScreen) {
                                        PrintStream printStream = System.out;
                                        printStream.println((Object) "waking screen now");
                                        this$02.closeConnection();
                                        printStream.println((Object) "screen should be awake");
                                    } else {
                                        System.out.println((Object) "Screen wake skipped for duplicate %01/%02 message.");
                                    }
                                    System.out.println((Object) ("Received TCP message: " + message));
                                    // Every non-empty line is queued, including ones that
                                    // triggered closeConnection.
                                    messageQueue2.put(message);
                                } else if (message == null) {
                                    // End of stream means the host closed the connection: it fails like a lost
                                    // connection, so the retry waits before it reconnects.
                                    throw new EOFException("the host closed the connection");
                                }
                            }
                        } catch (Exception e2) {
                            // Any exception lands here, including a refused connect, a read on a
                            // closed socket and the end-of-stream EOFException; code 5 is posted
                            // and the service shut down before the wait.
                            String logMsg = Intrinsics.stringPlus("Connection failed: ", e2.getMessage());
                            System.out.println((Object) logMsg);
                            new Handler(Looper.getMainLooper()).post(new StatusNotifier(5));
                            this$02.shutdown();
                            // The first failure waits 5 seconds and every later one waits 40, until a
                            // restored connection sets the flag back to true.
                            boolean first = firstAttempt.element;
                            int delay = first ? 5 : 40;
                            if (first) {
                                firstAttempt.element = false;
                            }
                            System.out.println((Object) ("Waiting " + delay + " seconds before retry..."));
                            // The wait is counted in one-second sleeps so a cleared isListening
                            // stops the thread within about a second; for a delay of 5 the loop
                            // sleeps five times and breaks when sec reaches 5.
                            int sec = 1;
                            if (1 <= delay) {
                                while (true) {
                                    // An interrupt here is not caught nearby; it reaches the outer
                                    // catch and ends the thread through sneakyThrow.
                                    Thread.sleep(1000L);
                                    if (!this$02.isListening) {
                                        System.out.println((Object) "Stopping TCP listener thread because isListening=false");
                                        return;
                                    } else if (sec == delay) {
                                        break;
                                    } else {
                                        sec++;
                                    }
                                }
                            }
                            System.out.println((Object) "Retrying TCP connection now...");
                            // Code 6 is posted just before the next pass reconnects.
                            new Handler(Looper.getMainLooper()).post(new StatusNotifier(6));
                        }
                        isRetry = true;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Errors and unchecked exceptions pass through unchanged as well, so
            // uncaught-exception handling sees the original throwable.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as InterruptedException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
