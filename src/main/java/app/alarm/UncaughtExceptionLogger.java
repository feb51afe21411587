/*
 * A thread handler that only prints the thread's name and the exception's message; it neither
 * rethrows nor ends the process.
 */
package app.alarm;

import com.quadalia.version2.CameraForegroundService;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        boolean running = CameraForegroundService.isRunning;
        System.out.println((Object) ("Uncaught exception in thread " + thread.getName() + ": " + throwable.getMessage()));
    }
}
