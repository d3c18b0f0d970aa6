/*
 * Blocking TCP client, despite the method names: asyncConnect opens the socket,
 * asyncSendAndReceive writes a command and collects the reply, and asyncDisconnect closes it. All
 * methods share the single socket field, so a connect must come before any send or receive. A
 * reply ends when its first byte does not arrive within the timeout, or when no further bytes
 * follow within REPLY_GAP.
 */
package it.solvatia.rtextractor.classes.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * TCP client for the socket printers. Text goes out and comes back as ISO-8859-1, one byte a
 * char, so control characters pass unchanged.
 */
public class AsyncSocket {

    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * A reply is whole when nothing more arrives for this long after its last byte.
     */
    private static final int REPLY_GAP = 150;

    private final String host;
    private final int port;
    private final int timeout;
    /**
     * Null whenever not connected: before asyncConnect, after asyncDisconnect and after a failed
     * connect.
     */
    private Socket socket;

    public AsyncSocket(String host, int port) {
        this(host, port, 0);
    }

    /**
     * A timeout of 0 uses the default of 10 seconds, for connecting and for the first byte of a
     * reply.
     */
    public AsyncSocket(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        // Zero and negative values both fall back to DEFAULT_TIMEOUT.
        this.timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
    }

    /**
     * Connects before returning; on failure isConnected stays false.
     */
    public void asyncConnect() {
        // Closes any earlier socket first, so reconnecting never leaves an old socket open.
        asyncDisconnect();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (Exception ex) {
            ex.printStackTrace();
            socket = null;
        }
    }

    public void asyncDisconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even when close throws, so isConnected turns false either way.
        socket = null;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Sends the command and waits for the reply; "" when none came.
     */
    public String asyncSendAndReceive(String command) {
        try {
            syncSend(command);
            return read(timeout);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public void syncSend(String command) throws Exception {
        // ISO-8859-1 turns each char from 0 to 255 into exactly one byte; chars above 255 are
        // written as '?'.
        socket.getOutputStream().write(command.getBytes(StandardCharsets.ISO_8859_1));
        socket.getOutputStream().flush();
    }

    /**
     * What has arrived so far, without waiting for more; "" when nothing has.
     */
    public String syncReceive() {
        try {
            // A wait of 1 ms is the shortest possible, because a socket timeout of 0 would block
            // until data arrives.
            return read(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private String read(int firstByteTimeout) throws Exception {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The first read waits up to firstByteTimeout; once any data arrives, the wait shrinks to
        // REPLY_GAP. For example, two chunks 100 ms apart join into one reply, but a chunk
        // arriving 200 ms after the last is left for the next read.
        socket.setSoTimeout(firstByteTimeout);
        try {
            int count;
            // read returns -1 when the peer closes the connection, which also ends the reply.
            while ((count = in.read(buffer)) > 0) {
                reply.write(buffer, 0, count);
                socket.setSoTimeout(REPLY_GAP);
            }
        } catch (SocketTimeoutException ex) {
            // the reply is over
        }
        return new String(reply.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
