/*
 * Tests the app's TCP, UDP and camera background listeners end to end, with the Java side driven
 * through the Flutter test class. The Flutter side's calls go in through call(), and the tests
 * read back what was pushed to Flutter from pushed and the running services from services. For
 * TCP, a local ServerSocket on the loopback address plays the panel: it accepts the listener's
 * connection, sends the login prompt, checks the password and then scripts replies. Each test
 * starts its listener or service and then passes play() a condition with a time limit. tearDown
 * stops every service and restores the shared statics, so the next test starts with port 4025
 * free.
 */
package com.quadalia.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.alarm.TcpListenerTask;
import app.tasks.BackgroundTask;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerServicesTest {
    /**
     * Prefix of every TCP-side message pushed to Flutter; the assertions build expected entries as
     * TCP plus the forwarded text.
     */
    private static final String TCP = "onTcpMessageReceived: ";
    /**
     * Captured when the test instance is built so tearDown can put back the static that
     * tcpServicePingsAfterSilence lowers to 300 ms.
     */
    private final long pingAfterMs = BackgroundTask.pingAfterMs;
    /**
     * Restored in tearDown because this static outlives the test and later tests in the same JVM
     * read it.
     */
    private final MethodChannel channel = MainActivity.methodChannel;
    private Flutter f;

    @Before
    public void setUp() {
        f = new Flutter().start();
    }

    @After
    public void tearDown() {
        // All three stops are sent whatever the test started, so a leftover TCP, UDP or camera
        // service cannot carry over into the next test.
        f.call("stopTcpService");
        f.call("stopUdpListener");
        f.call("stopCameraService");
        // Given a 3 s limit for the services map to empty and for no thread to be running
        // TcpListenerTask code; the assertions below then fail the test if either still holds.
        f.play(() -> f.services.isEmpty() && !listenerRunning(), 3000);
        BackgroundTask.pingAfterMs = pingAfterMs;
        MainActivity.methodChannel = channel;
        assertFalse(listenerRunning());
        assertTrue(f.services.isEmpty());
    }

    // Job 9: the activity's listener answers the login prompt and forwards the outcome and later lines,
    // and ends when the panel closes the connection.
    @Test
    public void tcpListenerLogsInAndForwardsLines() throws Exception {
        try (ServerSocket server = panel()) {
            // Two rounds on new connections: "OK" must surface as "Login succeeded" and "FAILED"
            // as "Login failed", each followed by the forwarded "Zone open".
            for (String reply : new String[] {"OK", "FAILED"}) {
                f.call("startTcpListener", "ip", "127.0.0.1", "password", "secret");
                try (Socket s = server.accept()) {
                    s.setSoTimeout(3000);
                    write(s, "Login:\r\n");
                    // Eight bytes is "secret" plus CR LF, so the listener must end the password
                    // with a full line break.
                    assertEquals("secret\r\n", read(s, 8));
                    write(s, reply + "\r\nZone open\r\n");
                    // Two more entries are expected per round, the login outcome and "Zone open".
                    int n = f.pushed.size() + 2;
                    f.play(() -> f.pushed.size() >= n, 3000);
                    // Closing the activity's socket ends this connection, so the next round's
                    // start opens a new one.
                    f.activity.socket.close();
                }
            }
            f.call("startTcpListener", "ip", "127.0.0.1", "password", "secret");
            // The third connection is closed before any prompt, so it adds nothing to pushed and
            // the listener thread must end by itself.
            server.accept().close();
            f.play(() -> !listenerRunning(), 3000);
            assertFalse(listenerRunning());
        }
        assertEquals(List.of(TCP + "Login succeeded", TCP + "Zone open", TCP + "Login failed", TCP + "Zone open"), f.pushed);
    }

    // Job 10: the service forwards lines, a waking zone closes the connection, and it reconnects after 5 s.
    @Test
    public void tcpServiceForwardsLinesAndReconnectsAfterAWakingZone() throws Exception {
        try (ServerSocket server = panel()) {
            startService();
            try (Socket s = login(server, "OK\r\n%01,00\r\n%02,1050\r\n")) {
                f.play(() -> f.pushed.contains(TCP + "%02,1050"), 3000);
                // With the default ping delay, nothing may come back in 300 ms; a byte arriving
                // fails with its value, and the timeout is the passing path.
                s.setSoTimeout(300);
                try {
                    fail("sent " + s.getInputStream().read());
                } catch (SocketTimeoutException expected) {
                }
                s.setSoTimeout(3000);
                write(s, "%02,000c\r\n");
                // A read of -1 shows the service closed its end after the "%02,000c" line.
                assertEquals(-1, s.getInputStream().read());
            }
            long closed = System.currentTimeMillis();
            f.play(() -> f.pushed.contains(TCP + "socket closed"), 3000);
            // Raised from panel()'s 3 s because the reconnect is expected about 5 s after the
            // close.
            server.setSoTimeout(8000);
            try (Socket s = login(server, "OK\r\n")) {
                // More than 4 s must pass between the close and the new login, a 1 s margin under
                // the 5 s wait.
                assertTrue(System.currentTimeMillis() - closed > 4000);
                f.play(() -> f.pushed.contains(TCP + "connection restored"), 3000);
            }
        }
        // The waking line is removed once; the rest is de-duplicated in first-seen order so
        // repeated status messages count once.
        assertTrue(f.pushed.remove(TCP + "%02,000c"));
        assertEquals(List.of(TCP + "%01,00", TCP + "%02,1050", TCP + "socket closed", TCP + "retrying connection",
                TCP + "connection restored"), new ArrayList<>(new LinkedHashSet<>(f.pushed)));
    }

    // Job 10: a login answered by end of stream is reported and not retried.
    @Test
    public void tcpServiceReportsAFailedLogin() throws Exception {
        try (ServerSocket server = panel()) {
            startService();
            // Passing null closes right after the password check, so the service sees end of
            // stream where the reply should be.
            login(server, null).close();
            f.play(() -> !f.pushed.isEmpty() && !listenerRunning(), 3000);
        }
        assertEquals(List.of(TCP + "login failed"), f.pushed);
        assertFalse(listenerRunning());
    }

    // Job 10: the panel closing the connection is reported at once, and a stop during the retry wait
    // ends the listener.
    @Test
    public void tcpServiceStopsAfterThePanelCloses() throws Exception {
        try (ServerSocket server = panel()) {
            startService();
            // "FAILED" followed by a close is expected to be reported only as "socket closed",
            // with no "login failed".
            login(server, "FAILED\r\n").close();
            f.play(() -> f.pushed.contains(TCP + "socket closed"), 3000);
            assertEquals(List.of(TCP + "socket closed"), f.pushed);
            assertEquals(true, f.call("stopTcpService"));
            f.play(() -> !listenerRunning(), 3000);
            // No new connection within 500 ms shows the stop during the retry wait kept the
            // service from reconnecting.
            server.setSoTimeout(500);
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }

    // Job 10: the ping monitor sends "^00,$" after a silence.
    @Test
    public void tcpServicePingsAfterSilence() throws Exception {
        // A 300 ms silence limit lets the ping arrive well inside the 3 s read timeout; seven
        // bytes are "^00,$" plus CR LF.
        BackgroundTask.pingAfterMs = 300;
        try (ServerSocket server = panel()) {
            startService();
            try (Socket s = login(server, "OK\r\n")) {
                assertEquals("^00,$\r\n", read(s, 7));
            }
        }
    }

    // Job 11: the UDP service forwards a datagram and frees its port when stopped.
    @Test
    public void udpServiceForwardsDatagrams() throws Exception {
        int port;
        // Binding port 0 gets a free loopback port, and closing the probe frees it for the service
        // to bind.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        String name = UdpListenerService.class.getName();
        f.call("startUdpListener", "port", port);
        // Waits for the service's socket to exist before sending, since a datagram sent to a port
        // nobody has bound is dropped.
        f.play(() -> f.services.containsKey(name) && ((UdpListenerService) f.services.get(name).get()).getSocket() != null, 3000);
        UdpListenerService service = (UdpListenerService) f.services.get(name).get();
        byte[] data = "Zone 5 open".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
        f.play(() -> !f.pushed.isEmpty(), 3000);
        assertEquals(List.of("onUdpMessageReceived: Zone 5 open"), f.pushed);
        assertEquals(true, f.call("stopUdpListener"));
        f.play(() -> service.getSocket().isClosed(), 3000);
        // Binding the same port again throws while the service still holds it, so this line checks
        // that the stop freed it.
        new DatagramSocket(port, InetAddress.getLoopbackAddress()).close();
    }

    // Job 12: the camera service reports its state and wakes on frames that differ in more than the ratio.
    @Test
    public void cameraServiceWakesOnMotion() {
        f.call("startCameraService", "sensitivity", 0.2);
        f.play(() -> f.pushed.contains("cameraServiceStatus: true"), 3000);
        // With 100 pixels and sensitivity 0.2: the first frame at 230 and the step to 255 (every
        // pixel up by 25) must give no wake; setting 30 pixels to 0 (ratio 0.3) gives one; 10 more
        // set to 0 (0.1 of the previous frame) leaves the count at 1.
        byte[] y = new byte[100];
        Arrays.fill(y, (byte) 230);
        assertEquals(0, wakes(y));
        Arrays.fill(y, (byte) 255);
        assertEquals(0, wakes(y));
        Arrays.fill(y, 0, 30, (byte) 0);
        assertEquals(1, wakes(y));
        Arrays.fill(y, 30, 40, (byte) 0);
        assertEquals(1, wakes(y));
        assertEquals(true, f.call("stopCameraService"));
        f.play(() -> f.pushed.contains("cameraServiceStatus: false"), 3000);
        assertEquals(List.of("cameraServiceStatus: true", TCP + "cameraWake", "cameraServiceStatus: false"), f.pushed);
        assertFalse(CameraForegroundService.isRunning);
    }

    /**
     * The frame is cloned so later fills of y cannot change one already handed over; idling the
     * main looper runs posted work before counting. Returns the running total of "cameraWake"
     * entries, not the count for this frame alone.
     */
    private int wakes(byte[] y) {
        f.frame(y.clone());
        shadowOf(Looper.getMainLooper()).idle();
        return Collections.frequency(f.pushed, TCP + "cameraWake");
    }

    private void startService() {
        f.call("startTcpService", "ip", "127.0.0.1", "password", "secret");
        // Waits only until the service is registered under its class name, not until it has
        // connected.
        f.play(() -> f.services.containsKey(TcpListenerService.class.getName()), 3000);
    }

    // Accepts the service's connection, prompts for and checks the password, then sends reply (or closes on null).
    private static Socket login(ServerSocket server, String reply) throws IOException {
        Socket s = server.accept();
        s.setSoTimeout(3000);
        write(s, "Login:\r\n");
        // Seven bytes read only up to the CR, unlike the activity's 8-byte check; anything after
        // it stays unread.
        assertEquals("secret\r", read(s, 7));
        if (reply != null) {
            write(s, reply);
        }
        return s;
    }

    /**
     * Fixed port 4025 because the listeners are given only the IP; reuse-address lets each test
     * rebind right after the previous test closed, and the 3 s accept timeout fails a listener
     * that never connects instead of hanging.
     */
    private static ServerSocket panel() throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4025));
        server.setSoTimeout(3000);
        return server;
    }

    private static void write(Socket s, String text) throws IOException {
        s.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Socket s, int n) throws IOException {
        // readNBytes blocks until n bytes or end of stream, returning fewer bytes at end of
        // stream, and throws SocketTimeoutException once the socket's timeout runs out.
        return new String(s.getInputStream().readNBytes(n), StandardCharsets.UTF_8);
    }

    private static boolean listenerRunning() {
        // True while any thread has a TcpListenerTask frame on its stack, so it covers listeners
        // started by either the activity or the service.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(e -> e.getClassName().equals(TcpListenerTask.class.getName()));
    }
}
