/*
 * Keeps the connection's state in public fields that the listener thread and its helpers share:
 * the socket, its output stream, the last message and the isListening flag. A start creates a
 * listener thread only if none is alive and the intent is non-null, so a sticky restart with a
 * null intent sets instance but starts nothing. onDestroy clears isListening before shutting the
 * connection, which lets closeConnection tell a stop from a reconnect.
 */
package com.quadalia.version2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import app.alarm.TcpListenerTask;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps a connection to the panel's port 4025 open from the background: started with the "ip" and
 * "password" extras, it runs TcpListenerTask's service variant on a thread until it is destroyed.
 */
public final class TcpListenerService extends Service {
    public static TcpListenerService instance;

    public Socket socket;
    public OutputStream outputStream;
    public String lastMessage;
    /**
     * Volatile because onDestroy writes it on the main thread while the listener thread reads it.
     */
    public volatile boolean isListening;
    private Thread listener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        // A listener thread that has ended is replaced, and a live one is left alone, so repeated
        // starts add no second listener.
        if ((listener == null || !listener.isAlive()) && intent != null) {
            isListening = true;
            String ip = intent.getStringExtra("ip");
            String password = intent.getStringExtra("password");
            listener = new Thread(new TcpListenerTask(this, ip, password, new LinkedBlockingQueue(), 1));
            listener.start();
        }
        return START_STICKY;
    }

    // Closes the socket; a reader blocked on it fails, so the listener reconnects. Once the service
    // is stopped, the listener's own call fails too, so that its retry wait ends it.
    public void closeConnection() {
        close(socket);
        // Only the listener thread itself gets the exception; any other caller, such as the ping
        // monitor, just closes the socket.
        if (!isListening && Thread.currentThread() == listener) {
            throw new IllegalStateException("the TCP listener is stopped");
        }
    }

    // Closes the connection and its output and forgets both.
    public void shutdown() {
        close(socket);
        close(outputStream);
        // Clearing the field also ends the ping monitor, which stops once the service's socket is
        // no longer the one it started on.
        socket = null;
        outputStream = null;
    }

    /**
     * A failed close is printed and swallowed, so shutdown still closes the stream and clears both
     * fields.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            System.out.println("Error closing TCP connection: " + e.getMessage());
        }
    }

    public boolean isScreenOn() {
        return ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
    }

    @Override
    public void onDestroy() {
        isListening = false;
        shutdown();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
