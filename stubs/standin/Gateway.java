/*
 * Stand-in for the VPN gateway, which can't be had here: on each port, it greets every
 * connection, then echoes back what it gets.
 * Run: java -cp target/classes standin.Gateway [port ...]
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Gateway {

    public static ServerSocket start(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return serverSocket;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write("HELLO\n".getBytes());
            in.transferTo(out);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "gateway");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        for (String port : args.length > 0 ? args : new String[]{"4443", "4444"}) {
            start(Integer.parseInt(port));
            System.out.println("Gateway on localhost:" + port);
        }
        Thread.currentThread().join();
    }
}
