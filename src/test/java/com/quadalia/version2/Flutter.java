package com.quadalia.version2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Plays the Flutter side of the channel, for the start command's runner and the tests: it starts
 * MainActivity, sends calls and keeps the replies and what the app pushes to Flutter. Meanwhile it
 * plays what Robolectric leaves idle: it runs the services the app starts and stops, has a camera,
 * and carries out DownloadManager requests.
 */
public class Flutter {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Object> replies = new CopyOnWriteArrayList<>();
    public final List<String> pushed = new CopyOnWriteArrayList<>();
    public final Map<String, ServiceController<?>> services = new HashMap<>();
    public MainActivity activity;
    public boolean print;
    private long downloads;

    public Flutter start() {
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.methodChannel.messenger.flutter = (call, result) -> {
            pushed.add(call.method + ": " + call.arguments);
            if (print) {
                System.out.println("flutter <- " + call.method + ": " + call.arguments);
            }
        };
        return this;
    }

    // Sends a call with the given keys and values as arguments and returns its reply.
    public Object call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return call(method, args, 20_000);
    }

    // Sends a call and plays until it is answered, a dialog shows or ms pass. The reply is the value,
    // "error CODE: message", "not implemented" or "dialog: TITLE" (the call then waits for a click).
    public Object call(String method, Map<String, Object> args, long ms) {
        int before = replies.size();
        MethodChannel channel = MainActivity.methodChannel;
        channel.messenger.handlers.get(channel.name).onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object value) {
                reply(value);
            }

            public void error(String code, String message, Object details) {
                reply("error " + code + ": " + message);
            }

            public void notImplemented() {
                reply("not implemented");
            }

            private void reply(Object value) {
                replies.add(value);
                if (print) {
                    System.out.println(method + " -> " + value);
                }
            }
        });
        AlertDialog[] dialog = new AlertDialog[1];
        play(() -> replies.size() > before || (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing(), ms);
        if (replies.size() > before) {
            return replies.get(before);
        }
        return dialog[0] != null ? "dialog: " + shadowOf(dialog[0]).getTitle() : "no reply";
    }

    // Runs the main looper and the Android parts until done or ms pass.
    public void play(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    String name = intent.getComponent().getClassName();
                    ServiceController<?> service = services.get(name);
                    if (service == null) {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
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
                    Path destination = Path.of(request.getDestination().getPath());
                    try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                        Files.createDirectories(destination.getParent());
                        Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
                    }
                    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
