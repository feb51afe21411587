/*
 * Once the capture session is configured, builds a request from the camera's preview template that
 * targets the service's image reader surface and sets it to repeat. Frames then keep reaching the
 * reader, and its image listener, on the service's handler until the session stops. A failed
 * configuration and any exception are only logged; nothing is retried.
 */
package app.alarm;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;

import com.quadalia.version2.CameraForegroundService;

import java.util.Objects;

import text.StringHelper;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public CaptureSessionCallback(CameraDevice cameraDevice, CameraForegroundService cameraForegroundService) {
        this.device = cameraDevice;
        this.service = cameraForegroundService;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        System.out.println((Object) "Camera session configuration failed.");
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        CameraForegroundService cameraForegroundService = this.service;
        String message;
        System.out.println((Object) "Camera session configured successfully.");
        try {
            // Template 1 is CameraDevice.TEMPLATE_PREVIEW, the template for a steady stream of
            // frames.
            CaptureRequest.Builder createCaptureRequest = this.device.createCaptureRequest(1);
            ImageReader imageReader = cameraForegroundService.imageReader;
            // If the reader was cleared after the session was created, this throws
            // NullPointerException; the generic catch below logs it, and then no request is set.
            Objects.requireNonNull(imageReader);
            createCaptureRequest.addTarget(imageReader.getSurface());
            // A null capture callback means no per-frame results are reported; only the images in
            // the reader are used.
            cameraCaptureSession.setRepeatingRequest(createCaptureRequest.build(), null, cameraForegroundService.handler);
            System.out.println((Object) "Capture request set to repeat.");
        } catch (CameraAccessException cameraAccessException) {
            message = StringHelper.concat("CameraAccessException in onConfigured: ", cameraAccessException.getMessage());
            System.out.println((Object) message);
        } catch (Exception exception) {
            message = StringHelper.concat("Unexpected exception in onConfigured: ", exception.getMessage());
            System.out.println((Object) message);
        }
    }

    /**
     * The device that opened this session, which is needed to build the request.
     */
    public final CameraDevice device;
    public final CameraForegroundService service;
}
