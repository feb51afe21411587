/*
 * Tests the app's HTTP calls to the panel against an okhttp MockWebServer on the loopback address.
 * Each test queues canned responses, makes the call through Flutter.call with the server's
 * host:port as ip, and checks the reply string. served() then takes the recorded request and
 * checks its path and query and its Basic credentials. Error cases check that failures come back
 * as JSON that parses, and that a missing password is answered without any request being sent.
 */
package com.quadalia.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelHttpTest {
    /**
     * Expected reply when ip or password is absent or empty; the tests pair it with a request
     * count to show no HTTP call was made.
     */
    private static final String MISSING = "{\"error\": \"IP address or password is missing\"}";
    // A status line okhttp rejects; its exception message then carries a quote and a backslash.
    private static final String BAD_STATUS = "HTTP/1.1 x\"\\ bad";

    /**
     * Restored in tearDown because starting the activity may leave this static pointing at this
     * test's channel.
     */
    private final MethodChannel channel = MainActivity.methodChannel;
    private final MockWebServer server = new MockWebServer();
    private Flutter f;
    private String ip;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; ip carries it as host:port, so every panel call reaches the
        // mock server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ip = "127.0.0.1:" + server.getPort();
        f = new Flutter().start();
    }

    @After
    public void tearDown() throws Exception {
        MainActivity.methodChannel = channel;
        server.shutdown();
    }

    /**
     * Waits up to 2 s for the next request in arrival order and checks its path and query and the
     * Basic header for user "user" with the given password or token.
     */
    private void served(String path, String password) throws InterruptedException {
        RecordedRequest request = server.takeRequest(2, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        assertEquals(Credentials.basic("user", password), request.getHeader("Authorization"));
    }

    private Object panel(String method, String password) {
        return f.call(method, "ip", ip, "password", password);
    }

    private String errorOf(Object reply) throws Exception {
        // Parsing the reply as JSON makes the check fail if the quote or backslash in BAD_STATUS's
        // message was not escaped.
        return new JSONObject((String) reply).getString("error");
    }

    // Job 1: device commands on /B, with the zoom padded to three digits and no payload for 01.
    @Test
    public void sendsDeviceCommands() throws Exception {
        server.enqueue(new MockResponse().setBody("zoomed"));
        server.enqueue(new MockResponse().setBody("recording"));
        // zoom 5 must be sent as Z=005 and camera 2 as P=2.
        assertEquals("zoomed", f.call("setZoom", "ip", ip, "token", "tok", "zoom", 5, "camera", 2));
        served("/B?A=04&P=2&Z=005", "tok");
        assertEquals("recording", f.call("startRecording", "ip", ip, "token", "tok", "slot", 3));
        // Command 01 carries only the slot as P, with no Z.
        served("/B?A=01&P=3", "tok");
    }

    // Job 1: an HTTP error and an exception both come back as valid JSON errors.
    @Test
    public void deviceCommandErrorsAreJson() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setStatus(BAD_STATUS));
        // The 404 is reported with its code inside the JSON error; setZoom 120 is already three
        // digits, so Z=120.
        assertEquals("{\"error\": \"HTTP error: 404\"}", f.call("startRecording", "ip", ip, "token", "t", "slot", 1));
        served("/B?A=01&P=1", "t");
        Object reply = f.call("setZoom", "ip", ip, "token", "t", "zoom", 120, "camera", 1);
        assertEquals("Unexpected status line: " + BAD_STATUS, errorOf(reply));
        served("/B?A=04&P=1&Z=120", "t");
    }

    // Job 2: login on /A, and the answer when the password is missing.
    @Test
    public void logsIn() throws Exception {
        server.enqueue(new MockResponse().setBody("welcome"));
        assertEquals("welcome", panel("login", "pw"));
        served("/A", "pw");
        // No password: the MISSING answer comes back and the request count staying at 1 shows
        // nothing was sent.
        assertEquals(MISSING, f.call("login", "ip", ip));
        assertEquals(1, server.getRequestCount());
    }

    // Job 3: resync on /A, its 8-second call timeout, and the missing-password answer.
    @Test
    public void resyncs() throws Exception {
        server.enqueue(new MockResponse().setBody("synced"));
        // The 9 s header delay goes past the 8 s call timeout, so the second resync must answer
        // with the timeout error.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(9, TimeUnit.SECONDS));
        assertEquals("synced", panel("resync", "pw"));
        served("/A", "pw");
        long start = System.currentTimeMillis();
        assertEquals("{\"error\": \"timeout\"}", panel("resync", "pw2"));
        // At least 7.5 s must pass, showing the call waited for its timeout rather than failing at
        // once.
        assertTrue(System.currentTimeMillis() - start >= 7_500);
        served("/A", "pw2");
        // An empty password counts as missing too; two requests in total show it was not sent.
        assertEquals(MISSING, panel("resync", ""));
        assertEquals(2, server.getRequestCount());
    }

    // Job 4: zone labels on /D.
    @Test
    public void getsLabels() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"labels\": [\"Door\"]}"));
        assertEquals("{\"labels\": [\"Door\"]}", panel("getLabels", "pw"));
        served("/D", "pw");
    }

    // Job 5: partition status on /C.
    @Test
    public void getsPartitionStatus() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"partition\": 1}"));
        assertEquals("{\"partition\": 1}", panel("getPartitionStatus", "pw"));
        served("/C", "pw");
    }

    // Job 6: system info on /E, and an exception's message quoted as JSON.
    @Test
    public void getsSystemInfo() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"version\": \"1.2\"}"));
        server.enqueue(new MockResponse().setStatus(BAD_STATUS));
        assertEquals("{\"version\": \"1.2\"}", panel("getSystemInfo", "pw"));
        served("/E", "pw");
        assertEquals("Unexpected status line: " + BAD_STATUS, errorOf(panel("getSystemInfo", "pw")));
        served("/E", "pw");
    }

    // Job 7: the panel's MAC from page /3, a page without one, and an HTTP error.
    @Test
    public void readsPanelMac() throws Exception {
        server.enqueue(new MockResponse().setBody("<p>MAC: 0011aabbccdd</p>"));
        server.enqueue(new MockResponse().setBody("<p>no address</p>"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // The lowercase MAC in the page must come back uppercased.
        assertEquals("0011AABBCCDD", panel("getPanelMacAddress", "pw"));
        served("/3", "pw");
        assertEquals("MAC not found in HTML", panel("getPanelMacAddress", "pw"));
        assertEquals("HTTP Error: 500", panel("getPanelMacAddress", "pw"));
        assertEquals(3, server.getRequestCount());
    }

    // Job 8: the "envisalink" host lookup, which does not resolve here.
    @Test
    public void envisalinkLookupFails() {
        // The host name does not resolve in the test environment, so only the failure text is
        // checked.
        assertEquals("error ERROR: Failed to find IP for envisalink", f.call("getEnvisalinkIp"));
    }
}
