/*
 * Stand-in for a 3i XON/XOFF fiscal printer (a device) on 127.0.0.1: answers the status request
 * (89F) in the fixed positions that XONXOFFProtocol's parse...FromStatusResponse methods read, and
 * the closing (z1Fc), with values from its data file.
 */
package stubs;

import com.google.gson.JsonObject;

public class XonXoffPrinterStub extends SocketPrinterStub {

    private static final char ACK = 6;

    public XonXoffPrinterStub(JsonObject data) throws Exception {
        super(data);
    }

    @Override
    synchronized String answer(String request) {
        Http.log("XON/XOFF " + request);
        if (request.startsWith("89F")) {
            // The serial travels in its split layout: characters 3-4 first, then 1-2, then 5-10.
            String serial = data.get("SerialNumber").getAsString();
            return ACK + serial.substring(2, 4) + "0" + serial.substring(0, 2) + "0" + serial.substring(4, 10) + "0000"
                    + String.format("%06d", data.get("TicketNumber").getAsInt()) + "00000"
                    + String.format("%03d", data.get("DgfePercentUsed").getAsInt()) + "0" + data.get("MfStatus").getAsString();
        }
        if (request.startsWith("z1Fc")) {
            data.addProperty("TicketNumber", 0);
        }
        return String.valueOf(ACK);
    }
}
