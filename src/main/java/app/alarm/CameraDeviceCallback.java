/*
 * Handles camera open, disconnect and error events for the camera foreground service. On open it
 * stores the device in the service and asks for a capture session whose only output is the
 * service's image reader surface. The session's state then goes to CaptureSessionCallback on the
 * service's handler. A disconnect closes the device; an error is only logged with its code.
 */
package app.alarm;

import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.view.Surface;

import collections.EmptyItemList;
import com.quadalia.version2.CameraForegroundService;
import common.Helpers;

import java.util.List;

import text.StringHelper;

public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public CameraDeviceCallback(CameraForegroundService cameraForegroundService) {
        this.service = cameraForegroundService;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        System.out.println((Object) "Camera disconnected.");
        // Closing here releases the device on disconnect; onError leaves it open.
        cameraDevice.close();
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        System.out.println((Object) ("Camera error: " + error));
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        System.out.println((Object) "Camera opened successfully.");
        // Stored first, so the service holds the device even if creating the session throws below.
        this.service.cameraDevice = cameraDevice;
        System.out.println((Object) "Creating camera capture session.");
        try {
            ImageReader imageReader = this.service.imageReader;
            Surface surface;
            if (imageReader != null) {
                surface = imageReader.getSurface();
            } else {
                surface = null;
            }
            // A null reader gives an empty surface list rather than a null one.
            List surfaces = surface != null ? Helpers.listOf(surface) : EmptyItemList.INSTANCE;
            // The same device and service go to CaptureSessionCallback, which builds the repeating
            // request once the session is configured.
            cameraDevice.createCaptureSession(surfaces, new CaptureSessionCallback(cameraDevice, this.service), this.service.handler);
        } catch (Exception exception) {
            System.out.println((Object) StringHelper.concat("Exception creating camera session: ", exception.getMessage()));
        }
    }

    public final CameraForegroundService service;
}
