/*
 * Sends one 48-byte client packet to the host's NTP port and waits for the reply in the same
 * buffer. It turns the reply's transmit timestamp into milliseconds since 1970, corrected by half
 * the measured round trip. requestTime stores the result in ntpTime, which getNtpTime returns.
 * ntpTime stays 0 until a request succeeds and keeps the last good value after a failure.
 */
package it.solvatia.rtextractor.classes.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client (RFC 4330): one request over UDP port 123, the server's transmit time corrected by
 * half the round trip.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    /**
     * Byte offset of the server's transmit timestamp inside the reply.
     */
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP epoch) to 1970-01-01
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long ntpTime;

    /**
     * Returns false when no answer came within timeout milliseconds.
     */
    public boolean requestTime(String host, int timeout) {
        // try-with-resources closes the socket on every path; a receive timeout throws
        // SocketTimeoutException and the method returns false, as it does for an unknown host.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // LI 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // For example, sent at 1000 ms and answered at 1080 ms: 40 ms is added to the server's
            // transmit time.
            ntpTime = transmitTime + (responseTime - requestTime) / 2;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Milliseconds since 1970 from the last successful request.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // The seconds are rebased from 1900 to 1970, and the 32-bit fraction is scaled to
        // milliseconds, so 0x80000000 gives 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        // The 0xFFL masks stop Java's signed bytes from sign-extending, so 0x80 reads as 128, not
        // -128.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
