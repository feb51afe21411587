/*
 * Drives MainActivity from the test thread as its Flutter peer. start() installs a camera, denies
 * write-settings, builds the activity and swaps the messenger's outgoing hook so that pushes land
 * in pushed. call() runs the channel handler directly and then hands control to play(). play()
 * keeps idling the main looper by the real time that has passed, and in the same loop it starts
 * and destroys services, carries out downloads and prints activities and toasts. frame() queues
 * bytes for the Frames shadow and waits on its close counter. start() must run before call() or
 * frame(), and frame() needs the camera service to have been started already by play().
 */
package com.quadalia.version2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the Flutter side of the channel, for the start command's runner and the tests: it starts
 * MainActivity, sends calls and keeps the replies and what the app pushes to Flutter. Meanwhile it
 * plays what Robolectric leaves idle: the main looper's clock follows real time, it runs the
 * services the app starts and stops, has a camera that delivers frames (see Frames), and carries
 * out DownloadManager requests. When printing, it shows each activity the app starts and each
 * toast. The app starts as on a fresh install: camera not granted, write-settings not allowed,
 * not exempt from battery optimisation.
 */
public class Flutter {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every reply in the order it arrived, never cleared; call() reads the entry at the size it
     * saw before sending.
     */
    public final List<Object> replies = new CopyOnWriteArrayList<>();
    /**
     * Each push is stored as "method: arguments", so a push named status with {ok=true} becomes
     * "status: {ok=true}".
     */
    public final List<String> pushed = new CopyOnWriteArrayList<>();
    /**
     * Running services keyed by class name. play() adds a service on its first start and removes
     * it on stop, and frame() looks up the camera service here.
     */
    public final Map<String, ServiceController<?>> services = new HashMap<>();
    public MainActivity activity;
    public boolean print;
    /**
     * The number of DownloadManager requests already carried out, also used as the id of the next
     * request, so ids are taken as 0, 1, 2 in order.
     */
    private long downloads;
    /**
     * Index of the first entry in the instrumentation's started-services record that play() has
     * not yet started.
     */
    private int startsSeen;
    private int toastsSeen;

    /**
     * The camera and the app-op are set before the activity is built so the app sees them from its
     * first lifecycle call; setup() takes the activity through create, start and resume.
     */
    public Flutter start() {
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Installed only after setup(), so nothing the app sends to Flutter during its startup is
        // recorded.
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
        // Arguments come as key, value pairs: call("open", "path", "/a", "mode", 1) sends
        // {path=/a, mode=1}. An odd count throws ArrayIndexOutOfBoundsException and a non-String
        // key throws ClassCastException.
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return call(method, args, 20_000);
    }

    // Sends a call and plays until it is answered, a new dialog shows or ms pass. The reply is the
    // value, "error CODE: message", "not implemented" or "dialog: TITLE" (the call then waits for a
    // click).
    public Object call(String method, Map<String, Object> args, long ms) {
        // The first reply added past this size is taken as this call's reply.
        int before = replies.size();
        // The dialog already up before the call, so that only a newer one counts.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        MethodChannel channel = MainActivity.methodChannel;
        // The handler registered under the channel's name runs here on the calling thread; a reply
        // posted to the main thread only arrives once play() runs the looper.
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
                // Flutter's engine takes a reply on the main thread only and throws on any other.
                if (!Looper.getMainLooper().isCurrentThread()) {
                    throw new IllegalStateException(method + " replied off the main thread: " + Thread.currentThread().getName());
                }
                replies.add(value);
                if (print) {
                    System.out.println(method + " -> " + value);
                }
            }
        });
        AlertDialog[] dialog = new AlertDialog[1];
        // Stops on a reply or on a different dialog that is showing. Because || short-circuits,
        // the dialog is looked up only while no reply has come.
        play(() -> replies.size() > before || (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != shown && dialog[0].isShowing(), ms);
        if (replies.size() > before) {
            return replies.get(before);
        }
        // After a timeout, a newer dialog that is no longer showing is still reported by its
        // title; the answer is "no reply" only when no newer dialog exists.
        return dialog[0] != shown ? "dialog: " + shadowOf(dialog[0]).getTitle() : "no reply";
    }

    // The camera delivers a frame whose Y plane holds y: it posts to the camera service's
    // ImageReader, whose listener takes it; plays until the listener is done with it.
    public void frame(byte[] y) {
        // Throws NullPointerException if the camera service has not been started through play(),
        // since services then has no entry for it.
        ImageReader reader = ((CameraForegroundService) services.get(CameraForegroundService.class.getName()).get()).imageReader;
        // closed counts every image closed so far, so waiting for one more means waiting for this
        // frame: with 4 closed, it waits for 5.
        int done = Frames.closed.get() + 1;
        Frames.next.add(y);
        Surface surface = reader.getSurface();
        // Posting through the reader's surface is what makes the reader announce a new image. What
        // is drawn is never used, because acquireLatestImage returns the queued bytes instead.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        // Returns silently after 3 s if the listener never closes the image.
        play(() -> Frames.closed.get() >= done, 3000);
    }

    // Runs the main looper, its clock following real time, and the Android parts until done or ms pass.
    public void play(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        // The instrumentation's own private list, read by reflection, so the removals below change
        // the record itself.
        List<Intent.FilterComparison> started = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedServices");
        try {
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                long now = System.currentTimeMillis();
                // Runs every task due within the elapsed real time, so postDelayed work fires on a
                // real schedule. The first pass idles 0 ms and still runs tasks that are already
                // due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                Intent intent;
                // Android keeps the record of started services, so stopService answers whether one ran.
                for (; startsSeen < started.size(); startsSeen++) {
                    intent = started.get(startsSeen).getIntent();
                    String name = intent.getComponent().getClassName();
                    ServiceController<?> service = services.get(name);
                    if (service == null) {
                        // The first start of a class builds and creates the service; later starts
                        // reuse the same instance, and onStartCommand runs again with flags 0 and
                        // start id 1.
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                        services.put(name, service);
                    }
                    service.withIntent(intent).startCommand(0, 1);
                }
                // Drains every stopService seen since the last pass; for a service that play()
                // never started, only its record is cleaned.
                while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                    ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                    if (service != null) {
                        service.destroy();
                    }
                    Intent.FilterComparison stopped = new Intent.FilterComparison(intent);
                    // Every entry for the stopped service is dropped and startsSeen moves back by
                    // as many: [A, B, A] with startsSeen 3 becomes [B] with 1, so the next new
                    // start is still found.
                    startsSeen -= Collections.frequency(started, stopped);
                    started.removeIf(stopped::equals);
                }
                ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
                // Each new request is fetched at once from its URL.
                while (downloads < manager.getRequestCount()) {
                    long id = downloads++;
                    ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
                    Path destination = Path.of(request.getDestination().getPath());
                    // A failed download ends with the same broadcast, and no file.
                    try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                        // Missing parent folders are created, and an earlier file at the
                        // destination is overwritten.
                        Files.createDirectories(destination.getParent());
                        Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        Files.deleteIfExists(destination);
                    }
                    // Sent after success and failure alike, carrying the request id.
                    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                }
                // Drained only while printing, so with print off the started activities stay
                // queued for a test to read.
                while (print && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                    System.out.println("activity <- action " + intent.getAction() + ", data " + intent.getData() + ", type "
                            + intent.getType() + ", component " + intent.getComponent() + ", flags 0x" + Integer.toHexString(intent.getFlags()));
                }
                // Compared against the total shown so that each toast is printed once.
                for (; print && toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from class lookup, file work and sleep are rethrown unchecked, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * The camera's side of the camera service's ImageReader (set in robolectric.properties): the
     * reader hands out, as its latest image, the frame that frame() queued, with that Y plane.
     */
    @Implements(ImageReader.class)
    public static class Frames extends ShadowImageReader {
        /**
         * Static, so frames are handed out first in, first out, to whichever reader asks, across
         * all Flutter instances.
         */
        static final Queue<byte[]> next = new ConcurrentLinkedQueue<>();
        static final AtomicInteger closed = new AtomicInteger();

        @Implementation
        protected Image acquireLatestImage() {
            byte[] y = next.poll();
            // Gives null when no frame is queued.
            if (y == null) {
                return null;
            }
            // A row stride equal to the length and a pixel stride of 1 make the bytes a single
            // row, so a 640-byte frame reads as 640 by 1 pixels; each getBuffer() wraps the same
            // array again at position 0.
            Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return y.length; }
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(y); }
            };
            return new Image() {
                public int getFormat() { return 35; }
                public int getWidth() { return y.length; }
                public int getHeight() { return 1; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[] {plane}; }
                // Closing is the only signal frame() has that the listener is done.
                public void close() { closed.incrementAndGet(); }
            };
        }
    }
}
