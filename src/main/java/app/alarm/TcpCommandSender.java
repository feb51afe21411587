/*
 * Writes one framed command to the TCP stream held by the given TcpListenerService. The
 * constructor fixes the code to "00" and the data to empty. run reads the service's socket and
 * outputStream fields at call time, writing only when both exist and the socket reports connected.
 * Missing connections and write errors are only printed, never thrown.
 */
package app.alarm;

import com.quadalia.version2.TcpListenerService;

import java.net.Socket;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Sends the command "^code,data$" over the service's TCP connection.
 */
public final class TcpCommandSender implements Runnable {
    public final String commandCode;
    public final String data;
    public final TcpListenerService service;

    public TcpCommandSender(
            TcpListenerService service
    ) {
        this.service = service;
        this.commandCode = "00";
        this.data = "";
    }

    @Override
    public void run() {
        TcpListenerService listener = TcpListenerService.instance;

        try {
            Socket socket = service.socket;

            if (socket != null && socket.isConnected() && service.outputStream != null) {
                // With the fixed fields this builds "^00,$" followed by CR LF.
                String formatted = "^" + commandCode + "," + data + "$\r\n";

                // Bytes are UTF-8 encoded; flush pushes them out at once rather than waiting for a
                // buffer to fill.
                service.outputStream.write(formatted.getBytes(Charsets.UTF_8));
                service.outputStream.flush();

                System.out.println("Sent formatted command: " + formatted);
            } else {
                System.out.println("Error: No active TCP connection");
            }

        } catch (Exception e) {
            // Catching here keeps a failed write from escaping run and ending the executing
            // thread.
            String errorMessage =
                    Intrinsics.stringPlus("Error sending formatted command: ", e.getMessage());
            System.out.println(errorMessage);
        }
    }
}
