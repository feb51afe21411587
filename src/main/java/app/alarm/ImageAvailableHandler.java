/*
 * Receives frames from the service's image reader and passes the newest one, with the ratio fixed
 * at construction, to the service's motion detection.
 */
package app.alarm;

import android.media.Image;
import android.media.ImageReader;

import com.quadalia.version2.CameraForegroundService;

import text.StringHelper;

public final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    public ImageAvailableHandler(CameraForegroundService cameraForegroundService, double ratio) {
        this.service = cameraForegroundService;
        this.ratio = ratio;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        CameraForegroundService cameraForegroundService = this.service;
        double ratio = this.ratio;
        boolean running = CameraForegroundService.isRunning;
        try {
            // acquireLatestImage drops older queued frames and returns null when none is ready; a
            // null frame is simply skipped.
            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                try {
                    cameraForegroundService.detectMotion(image, ratio);
                } finally {
                    image.close();
                }
            }
        } catch (Exception exception) {
            System.out.println((Object) StringHelper.concat("Exception in onImageAvailable: ", exception.getMessage()));
        }
    }

    public final CameraForegroundService service;
    public final double ratio;
}
