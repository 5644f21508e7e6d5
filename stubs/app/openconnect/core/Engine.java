/*
 * Stand-in for the native OpenConnect engine, which can't run here. It opens a TCP connection to
 * the gateway (host or host:port, 443 by default), waits for its greeting, then sends a keepalive
 * each second and counts the bytes sent and received, until stop() or until the gateway closes.
 * States: 1 authenticating, 3 authenticated, 4 connecting, 5 connected, 6 disconnected.
 */
package app.openconnect.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Engine {

    public interface Listener {
        void onState(int state);
    }

    private static final byte[] KEEPALIVE = "KEEPALIVE\n".getBytes();

    public volatile long txBytes, rxBytes;
    private final Listener listener;
    private final Socket socket = new Socket();
    private volatile boolean stopped;

    public Engine(Listener listener) {
        this.listener = listener;
    }

    /** Blocks until the connection ends; run it on a worker thread. */
    public void run(String server) {
        report(1);
        try {
            int colon = server.lastIndexOf(':');
            String host = colon < 0 ? server : server.substring(0, colon);
            int port = colon < 0 ? 443 : Integer.parseInt(server.substring(colon + 1).trim());
            socket.connect(new InetSocketAddress(host.trim(), port), 10000);
            report(3);
            report(4);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[1024];
            int n = in.read(buffer);
            if (n < 0)
                throw new IOException("gateway closed before its greeting");
            rxBytes += n;
            report(5);
            socket.setSoTimeout(250);
            long nextKeepalive = 0;
            while (!stopped) {
                if (System.currentTimeMillis() >= nextKeepalive) {
                    out.write(KEEPALIVE);
                    txBytes += KEEPALIVE.length;
                    nextKeepalive = System.currentTimeMillis() + 1000;
                }
                try {
                    n = in.read(buffer);
                    if (n < 0)
                        break;
                    rxBytes += n;
                } catch (SocketTimeoutException e) {
                    // nothing to read this time
                }
            }
        } catch (Exception e) {
            if (!stopped)
                e.printStackTrace();
        } finally {
            stop();
        }
    }

    private synchronized void report(int state) {
        if (!stopped)
            listener.onState(state);
    }

    /** Ends the connection. A stopped engine reports nothing more. */
    public synchronized void stop() {
        if (!stopped) {
            report(6);
            stopped = true;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
