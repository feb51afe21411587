/*
 * Reads the calls file line by line and dispatches on its first word. Device and person actions go
 * to helpers or straight to Flutter, and anything else is sent as a channel call with JSON
 * arguments. After most lines it plays 200 ms more, so the app's follow-up work shows before the
 * next line; wait and wifi lines skip that pause. A final linger lets late pushes and replies
 * print.
 */
package com.quadalia.version2;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command's runner, not a test: it starts MainActivity under Robolectric and plays the
 * Flutter side (see Flutter). It sends each call of the file named by -Dcalls (one a line: method
 * {json args}) through the channel and prints each reply, each dialog the app shows and each
 * message the app pushes to Flutter. A line may instead say what a person or the device does:
 * wait MS, tap TEXT, answer granted|denied|cancelled, wifi ADDRESS, frame FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterSide {
    @Test
    public void play() throws Exception {
        Flutter flutter = new Flutter().start();
        // Turned on before any line runs, so every reply and push is echoed.
        flutter.print = true;
        // The calls property must name a readable file; without it, Path.of is given null and the
        // run fails before the first call.
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first space only: `open {"a":"b c"}` gives method open and rest
            // {"a":"b c"}, and a bare `ping` gives rest "".
            String method = line.split(" ", 2)[0];
            String rest = line.contains(" ") ? line.split(" ", 2)[1].trim() : "";
            switch (method) {
                case "wait":
                    // A condition that is never true makes play() run the full MS; continue then
                    // skips the usual 200 ms pause.
                    flutter.play(() -> false, Long.parseLong(rest));
                    continue;
                case "tap":
                    tap(rest);
                    break;
                case "answer":
                    answer(flutter, rest);
                    break;
                case "wifi":
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    // Only the connection info's address changes, and no broadcast is sent here.
                    shadowOf(info).setInetAddress(InetAddress.getByName(rest));
                    shadowOf(flutter.app.getSystemService(WifiManager.class)).setConnectionInfo(info);
                    System.out.println("wifi: " + rest);
                    continue;
                case "frame":
                    flutter.frame(Files.readAllBytes(Path.of(rest)));
                    break;
                default:
                    // Values are passed as org.json gives them: nested objects and arrays stay
                    // JSONObject and JSONArray, not Map and List, and null becomes
                    // JSONObject.NULL.
                    Map<String, Object> args = new HashMap<>();
                    if (!rest.isEmpty()) {
                        JSONObject json = new JSONObject(rest);
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            args.put(key, json.get(key));
                        }
                    }
                    Object reply = flutter.call(method, args, 30_000);
                    // Ordinary replies are already printed by Flutter while print is on; a dialog
                    // result never passes through reply(), so it is printed here.
                    if (reply instanceof String && ((String) reply).startsWith("dialog: ")) {
                        System.out.println(method + " -> " + reply);
                    }
            }
            // Android goes on meanwhile: services start and stop, pushes and activities show.
            flutter.play(() -> false, 200);
        }
        // The linger property sets the closing play time in ms, 3000 when it is unset.
        flutter.play(() -> false, Long.getLong("linger", 3_000));
    }

    // A person clicks the button with this text on the dialog that shows.
    private static void tap(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tries the positive, negative and neutral buttons in that order and clicks the first
        // whose text matches exactly.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            // With no dialog, or one that is no longer showing, nothing matches and the miss is
            // printed.
            Button button = dialog != null && dialog.isShowing() ? dialog.getButton(which) : null;
            if (button != null && text.contentEquals(button.getText())) {
                System.out.println("tap: " + text);
                button.performClick();
                return;
            }
        }
        System.out.println("tap: no button " + text + " shows");
    }

    // Android's permission prompt answers the app's last requestPermissions.
    private static void answer(Flutter flutter, String answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(flutter.activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("answer: no permission was asked for");
            return;
        }
        // A cancelled prompt answers with empty name and result arrays; granted and denied apply
        // to every requested permission alike.
        String[] permissions = answer.equals("cancelled") ? new String[0] : request.requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, answer.equals("granted") ? PERMISSION_GRANTED : PERMISSION_DENIED);
        // Granting also updates the app's permission state so that later checks pass; a denial
        // leaves that state unchanged.
        if (answer.equals("granted")) {
            shadowOf(flutter.app).grantPermissions(permissions);
        }
        System.out.println("answer: " + answer + " " + Arrays.toString(request.requestedPermissions));
        // Android hands the prompt's result to the activity's own dispatch, which also closes the open request.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The request's own code is sent back so the app can match the result to its request.
        ReflectionHelpers.callInstanceMethod(Activity.class, flutter.activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }
}
