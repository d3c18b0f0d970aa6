/*
 * Part of the printer stand-ins (see StubServers): a TCP listener on 127.0.0.1 that reads each
 * request as it arrives (a request is whole when nothing more comes for a moment) and writes the
 * answer back, text as ISO-8859-1, one byte a char.
 */
package stubs;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class SocketPrinterStub implements AutoCloseable {

    private static final int REQUEST_GAP = 50;
    private final ServerSocket server = new ServerSocket();

    /** The printer's values, as read from its data file and changed since. */
    public final JsonObject data;
    /** The requests received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    /** Listens on the data file's Port. */
    SocketPrinterStub(JsonObject data) throws IOException {
        this.data = data;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", data.get("Port").getAsInt()));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException ex) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The answer to one request; null sends nothing. */
    abstract String answer(String request) throws Exception;

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                socket.setSoTimeout(0);
                int count = in.read(buffer);
                if (count < 0) {
                    return;
                }
                request.write(buffer, 0, count);
                socket.setSoTimeout(REQUEST_GAP);
                try {
                    while ((count = in.read(buffer)) > 0) {
                        request.write(buffer, 0, count);
                    }
                } catch (SocketTimeoutException ex) {
                    // the request is over
                }
                String text = new String(request.toByteArray(), StandardCharsets.ISO_8859_1);
                commands.add(text);
                String answer = answer(text);
                if (answer != null) {
                    socket.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
                    socket.getOutputStream().flush();
                }
                if (count < 0) {
                    return;
                }
            }
        } catch (Exception ex) {
            Http.log(getClass().getSimpleName() + " connection ended: " + ex.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ex) {
            // already closed
        }
    }
}
