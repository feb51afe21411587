package com.quadalia.version2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The start command's runner, not a test: it starts MainActivity under Robolectric and plays the
 * Flutter side. It sends each call of the file named by -Dcalls (one a line: method {json args})
 * through the channel and prints each reply and each message the app pushes to Flutter. Meanwhile it
 * plays what Robolectric leaves idle: it runs the services the app starts and stops, has a camera,
 * carries out DownloadManager requests, and prints the dialogs the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterSide {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private long downloads;

    @Test
    public void play() throws Exception {
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Robolectric.buildActivity(MainActivity.class).setup();
        MethodChannel channel = MainActivity.methodChannel;
        channel.messenger.flutter = (call, result) -> System.out.println("flutter <- " + call.method + ": " + call.arguments);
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
            AtomicBoolean answered = new AtomicBoolean();
            channel.messenger.handlers.get(channel.name).onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
                public void success(Object value) {
                    print(method + " -> " + value);
                }

                public void error(String code, String message, Object details) {
                    print(method + " -> error " + code + ": " + message);
                }

                public void notImplemented() {
                    print(method + " -> not implemented");
                }

                private void print(String text) {
                    System.out.println(text);
                    answered.set(true);
                }
            });
            play(() -> answered.get() || dialogShown(method), 30_000);
        }
        play(() -> false, Long.getLong("linger", 3_000));
    }

    // A call that shows a dialog waits for a person: the runner prints the dialog and goes on.
    private boolean dialogShown(String method) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        System.out.println(method + " -> dialog: " + shadowOf(dialog).getTitle());
        dialog.dismiss();
        return true;
    }

    // Runs the main looper and the Android parts for up to ms, or until done.
    private void play(BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<?> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
            while (downloads < manager.getRequestCount()) {
                long id = downloads++;
                ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
                Uri destination = request.getDestination();
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.createDirectories(Path.of(destination.getPath()).getParent());
                    Files.copy(in, Path.of(destination.getPath()), StandardCopyOption.REPLACE_EXISTING);
                }
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
            Thread.sleep(20);
        }
    }
}
