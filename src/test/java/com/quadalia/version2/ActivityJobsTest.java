/*
 * Checks MainActivity's method-channel jobs under Robolectric by calling each through the Flutter
 * harness and inspecting what follows: the reply, the activity started, the toast, the dialog or
 * the receivers still registered. start() clears the activities queued during launch, so started()
 * returns only what the call under test started. batteryOptimisationPrompt skips that step because
 * the launch itself is what it checks. MainActivity.methodChannel is static, so the value seen
 * when the test object is built is put back after every test.
 */
package com.quadalia.version2;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import app.alarm.DownloadCompleteReceiver;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    private static final String[] CAMERA = {"android.permission.CAMERA"};
    private static final String DONE = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    private final MethodChannel channel = MainActivity.methodChannel;
    private Flutter f;

    @After
    public void restore() {
        MainActivity.methodChannel = channel;
    }

    private void start() {
        f = new Flutter().start();
        shadowOf(f.activity).clearNextStartedActivities();
    }

    private Intent started() {
        return shadowOf(f.activity).getNextStartedActivity();
    }

    private File apk() {
        return new File(f.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-release.apk");
    }

    /**
     * Makes the camera call, checks the dialog it shows, clicks the given button and idles the
     * main looper so the click's handler runs. Only Allow goes on to deliver a permission result,
     * built from grants, which is an empty array when none are passed. Returns the newest reply.
     */
    private Object answer(int button, int... grants) {
        assertEquals("dialog: Camera permission", f.call("requestCameraPermission"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (button == AlertDialog.BUTTON_POSITIVE) {
            f.activity.onRequestPermissionsResult(1001, CAMERA, grants);
        }
        return f.replies.get(f.replies.size() - 1);
    }

    // requestCameraPermission: Deny, or Allow and Android's first result, answers; granted skips the dialog
    @Test
    public void cameraPermission() {
        start();
        // Deny answers at once and never asks Android for the permission.
        assertEquals("denied", answer(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(f.activity).getLastRequestedPermission());
        assertEquals("granted", answer(AlertDialog.BUTTON_POSITIVE, PERMISSION_GRANTED));
        assertEquals(CAMERA[0], shadowOf(f.activity).getLastRequestedPermission().requestedPermissions[0]);
        // A result that arrives with no call waiting must add no reply, so each call is answered
        // exactly once.
        int replies = f.replies.size();
        f.activity.onRequestPermissionsResult(1001, CAMERA, new int[] {PERMISSION_GRANTED});
        assertEquals(replies, f.replies.size());
        // The first entry decides: denied followed by granted still answers denied.
        assertEquals("denied", answer(AlertDialog.BUTTON_POSITIVE, PERMISSION_DENIED, PERMISSION_GRANTED));
        // An empty result, as Android delivers when the request is cancelled, also answers denied.
        assertEquals("denied", answer(AlertDialog.BUTTON_POSITIVE));
        shadowOf(f.app).grantPermissions(CAMERA);
        assertEquals("granted", f.call("requestCameraPermission"));
    }

    // checkForUpdate: the body at update.url, else an "Error: " text
    @Test
    public void checkForUpdate() throws Exception {
        start();
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order: the body first, then a 500.
        server.enqueue(new MockResponse().setBody("{\"version\":2}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        try {
            // Set before the first call and cleared in finally, so no other test sees this server.
            System.setProperty("update.url", server.url("/check").toString());
            assertEquals("{\"version\":2}", f.call("checkForUpdate"));
            assertEquals("Error: HTTP 500 - Server Error", f.call("checkForUpdate"));
            // Once the server is shut down the connection fails, and only the Error: prefix of the
            // answer is fixed.
            server.shutdown();
            assertTrue(((String) f.call("checkForUpdate")).startsWith("Error: "));
        } finally {
            System.clearProperty("update.url");
            server.shutdown();
        }
    }

    // downloadApk: DownloadManager saves the APK, a failed download answers DOWNLOAD_FAILED; a receiver
    // completes only for its own download id
    @Test
    public void downloadApk() throws Exception {
        start();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("APK"));
            assertEquals("APK download completed.", f.call("downloadApk", "url", server.url("/app-release.apk").toString()));
            assertEquals("APK", Files.readString(apk().toPath()));
            server.enqueue(new MockResponse().setResponseCode(404));
            assertEquals("error DOWNLOAD_FAILED: Failed to download APK.", f.call("downloadApk", "url", server.url("/missing.apk").toString()));
            // A failed download must leave no file behind.
            assertFalse(apk().exists());
        }

        // No parent job; the test reads completion directly.
        CompletableDeferred<Boolean> job = CompletableDeferredKt.CompletableDeferred(null);
        f.activity.registerReceiver(new DownloadCompleteReceiver(7, f.activity, job), new IntentFilter(DONE));
        // Id 8 belongs to another download and must leave the job pending; the check at the top of
        // the next pass proves this before 7 is sent.
        for (long id : new long[] {8, 7}) {
            assertFalse(job.isCompleted());
            f.app.sendBroadcast(new Intent(DONE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Receivers run on the main looper, so idling it delivers the broadcast.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(job.getCompleted());
        // After its own id arrives, the receiver has unregistered itself.
        assertTrue(shadowOf(f.app).getReceiversForIntent(new Intent(DONE)).isEmpty());
    }

    // installApk: a toast without the APK, else the installer gets a readable content:// Uri
    @Test
    public void installApk() throws Exception {
        start();
        // Starts with no APK present, whatever an earlier call wrote.
        apk().delete();
        assertNull(f.call("installApk"));
        assertEquals("Downloaded APK not found.", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        Files.writeString(apk().toPath(), "APK");
        f.call("installApk");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.quadalia.version2.provider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Compared for equality, so no flag beyond these two may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    // restartApp: MainActivity relaunched after 500 ms
    @Test
    public void restartApp() {
        start();
        assertNull(f.call("restartApp"));
        // Nothing at 499 ms and the relaunch at 500 ms pin the delay to the millisecond on
        // Robolectric's simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent intent = started();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    // pushToken, getSubnetPrefix, lookupMacAddress: the MAC, the Wi-Fi subnet, an ARP miss
    @Test
    public void networkFacts() throws Exception {
        start();
        String mac = (String) f.call("pushToken");
        // The answer depends on the host's network interfaces, so any colon-separated lowercase
        // MAC or either error text passes.
        assertTrue(mac, mac.matches("[0-9a-f]{2}(:[0-9a-f]{2})+|MAC not found|Error retrieving MAC address"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.7.23"));
        shadowOf(f.app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The prefix is the first three octets of the address given to the Wi-Fi connection.
        assertEquals("192.168.7", f.call("getSubnetPrefix"));
        // The loopback address has no ARP entry, so the lookup misses.
        assertNull(f.call("lookupMacAddress", "ip", "127.0.0.1"));
    }

    // requestWriteSettingsPermission: opens the write-settings screen unless allowed
    @Test
    public void writeSettings() {
        start();
        ShadowAppOpsManager ops = shadowOf(f.app.getSystemService(AppOpsManager.class));
        // MODE_ERRORED makes the app count as not allowed to write settings.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), f.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertNull(f.call("requestWriteSettingsPermission"));
        Intent intent = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:com.quadalia.version2", intent.getDataString());
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), f.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        f.call("requestWriteSettingsPermission");
        assertNull(started());
        // Already allowed: no screen opens, only a toast.
        assertEquals("Permission already granted!", ShadowToast.getTextOfLatestToast());
    }

    // onCreate asks for the battery-optimisation exemption only when not exempt
    @Test
    public void batteryOptimisationPrompt() {
        // start() is bypassed so the activity launched from onCreate stays queued.
        f = new Flutter().start();
        Intent intent = started();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.getAction());
        assertEquals("package:com.quadalia.version2", intent.getDataString());
        shadowOf(f.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(f.app.getPackageName(), true);
        // setup() runs the full launch; once the app is exempt, nothing is started.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }
}
