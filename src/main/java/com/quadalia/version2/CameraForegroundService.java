/*
 * Every start posts the foreground notification, but only a start made while isRunning is false
 * builds the pipeline. That pipeline is a HandlerThread, a 640 by 480 YUV ImageReader whose
 * listener runs on that thread, and the request to open the first camera on the same thread.
 * detectMotion compares each frame's luma with the frame kept from the call before. StatusNotifier
 * is posted to the main thread with 1 after setup, 2 on motion and 0 on destroy.
 */
package com.quadalia.version2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import app.alarm.CameraDeviceCallback;
import app.alarm.ImageAvailableHandler;
import app.alarm.StatusNotifier;
import app.alarm.UncaughtExceptionLogger;

import java.nio.ByteBuffer;

/**
 * Watches the first camera in the foreground and wakes the app when a frame differs from the one
 * before it in more than the "sensitivity" share of its pixels.
 */
public final class CameraForegroundService extends Service {
    // A pixel counts as changed when its brightness moves by more than this.
    private static final int PIXEL_THRESHOLD = 25;

    /**
     * Static, so it outlives any one instance; it keeps repeated starts from opening the camera
     * twice, and onDestroy clears it so a later start sets up again.
     */
    public static boolean isRunning;

    /**
     * Never assigned in this class; onDestroy closes it if it has been set.
     */
    public CameraDevice cameraDevice;
    public ImageReader imageReader;
    public Handler handler;
    private HandlerThread thread;
    /**
     * Null until the first frame, which only becomes the reference and is never compared.
     */
    private byte[] previousFrame;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notifications = getSystemService(NotificationManager.class);
        // The channel must exist before the notification that names it is shown; creating an
        // existing channel again adds no second one.
        notifications.createNotificationChannel(new NotificationChannel("camera", "Motion detection", NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new Notification.Builder(this, "camera")
                .setContentTitle("Watching for motion")
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .build());
        if (isRunning) {
            return START_STICKY;
        }
        isRunning = true;
        // A null intent, as a sticky restart can deliver, falls back to 0.1, meaning more than a
        // tenth of pixels must change.
        double sensitivity = intent != null ? intent.getDoubleExtra("sensitivity", 0.1) : 0.1;
        thread = new HandlerThread("CameraThread");
        thread.setUncaughtExceptionHandler(new UncaughtExceptionLogger());
        thread.start();
        handler = new Handler(thread.getLooper());
        imageReader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(new ImageAvailableHandler(this, sensitivity), handler);
        try {
            CameraManager cameras = getSystemService(CameraManager.class);
            // Takes the first id. With no cameras the index throws and, like any open failure, is
            // only printed, leaving the service running with isRunning set.
            cameras.openCamera(cameras.getCameraIdList()[0], new CameraDeviceCallback(this), handler);
        } catch (Exception e) {
            System.out.println("Could not open the camera: " + e.getMessage());
        }
        // Posted whether or not the camera opened.
        new Handler(Looper.getMainLooper()).post(new StatusNotifier(1));
        return START_STICKY;
    }

    public void detectMotion(Image image, double ratio) {
        ByteBuffer luma = image.getPlanes()[0].getBuffer();
        byte[] frame = new byte[luma.remaining()];
        luma.get(frame);
        byte[] previous = previousFrame;
        // Replaced before the checks, so even a frame that is not compared becomes the reference
        // for the next one.
        previousFrame = frame;
        // A size change skips one comparison instead of reading past the shorter array, and an
        // empty frame avoids dividing by zero below.
        if (previous == null || previous.length != frame.length || frame.length == 0) {
            return;
        }
        int changed = 0;
        for (int i = 0; i < frame.length; i++) {
            // The mask reads each byte as 0 to 255. For example, 200 against 170 differs by 30 and
            // counts, while 200 against 175 differs by 25 and does not.
            if (Math.abs((frame[i] & 0xff) - (previous[i] & 0xff)) > PIXEL_THRESHOLD) {
                changed++;
            }
        }
        // Strictly greater: for a 307,200-byte frame and a ratio of 0.1, 30,721 changed pixels
        // trigger and 30,720 do not.
        if ((double) changed / frame.length > ratio) {
            new Handler(Looper.getMainLooper()).post(new StatusNotifier(2));
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (thread != null) {
            // quitSafely lets messages already due on the camera thread finish before its looper
            // stops.
            thread.quitSafely();
        }
        new Handler(Looper.getMainLooper()).post(new StatusNotifier(0));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
