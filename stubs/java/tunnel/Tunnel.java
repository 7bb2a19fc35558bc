/*
 * Stand-in for the V2Ray core and its VpnService: the tunnel is a TCP connection to the server's
 * address and port, and its traffic is a real HTTP request to that server.
 */
package tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Tunnel {
    private static Socket socket;

    /** Opens the tunnel; false when the server can't be reached within the timeout. */
    public static synchronized boolean connect(String host, int port, int timeout) {
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeout);
            socket = s;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Milliseconds (rounded up) that one HTTP request to the server takes, or -1 when none is answered in time. */
    public static long delay(String host, int port, int timeout) {
        long start = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), timeout);
            s.setSoTimeout(timeout);
            s.getOutputStream().write(("HEAD / HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes());
            return s.getInputStream().read() < 0 ? -1 : (System.nanoTime() - start + 999999) / 1000000;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
