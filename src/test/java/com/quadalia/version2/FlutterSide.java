package com.quadalia.version2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command's runner, not a test: it starts MainActivity under Robolectric and plays the
 * Flutter side (see Flutter). It sends each call of the file named by -Dcalls (one a line: method
 * {json args}) through the channel and prints each reply, each dialog the app shows and each
 * message the app pushes to Flutter.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterSide {
    @Test
    public void play() throws Exception {
        Flutter flutter = new Flutter().start();
        flutter.print = true;
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String method = line.split(" ", 2)[0];
            Map<String, Object> args = new HashMap<>();
            if (line.contains(" ")) {
                JSONObject json = new JSONObject(line.split(" ", 2)[1]);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    args.put(key, json.get(key));
                }
            }
            Object reply = flutter.call(method, args, 30_000);
            if (reply instanceof String && ((String) reply).startsWith("dialog: ")) {
                System.out.println(method + " -> " + reply);
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
        flutter.play(() -> false, Long.getLong("linger", 3_000));
    }
}
