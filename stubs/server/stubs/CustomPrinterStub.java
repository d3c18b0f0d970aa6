/*
 * Stand-in for a Custom fiscal printer (a device) on 127.0.0.1: reads each STX...ETX frame and
 * answers ACK followed by the data, in the layouts that CustomDLLProtocol's parsers read (the
 * daily totals echo the command first), with values from its data file; the closing adds the day
 * to its grand total.
 */
package stubs;

import com.google.gson.JsonObject;

public class CustomPrinterStub extends SocketPrinterStub {

    private static final char ACK = 6;
    private static final char NACK = 21;

    public CustomPrinterStub(JsonObject data) throws Exception {
        super(data);
    }

    @Override
    synchronized String answer(String frame) {
        // STX, 2-digit counter, ident, h1, 3-digit h2, payload, 2-digit checksum, ETX
        String command = frame.substring(4, 8);
        Http.log("Custom " + command);
        JsonObject totals = data.getAsJsonObject("DailyTotals");
        switch (command) {
            case "1001":
                return ACK + data.get("Date").getAsString();
            case "1109":
                return ACK + "000" + data.get("DgfeFlags").getAsString();
            case "8008":
                return ACK + pad(data.get("DgfePercentUsed").getAsLong(), 4);
            case "1514":
                return ACK + "0" + pad(data.get("NoResponseDocuments").getAsLong(), 4) + pad(data.get("FailedDocuments").getAsLong(), 4);
            case "1211":
                return ACK + data.get("MfFlags").getAsString();
            case "1511":
                return ACK + "0" + data.get("SerialNumber").getAsString() + "000000000000" + (data.get("Active").getAsBoolean() ? "1" : "0")
                        + (data.get("InService").getAsBoolean() ? "1" : "0") + "0000000000" + (data.get("Inactive").getAsBoolean() ? "1" : "0");
            case "1004":
                return ACK + command + fields(totals, "NSF", 4, "TSF", 9, "NFA", 4, "TFA", 9, "NRIC", 4, "TRIC", 9, "NSLM", 4, "TMA", 9,
                        "TSC", 9, "TRET", 9, "TRE", 9, "TCNP", 9);
            case "1115":
                return ACK + command + fields(data.getAsJsonObject("ExtendedDailyTotals"), "NSCO", 4, "TOTSCO", 9, "NNOTECR", 4, "TOTNOTECR", 9,
                        "NALLV", 4, "TOTALLV", 9, "NFOND", 4, "TOTFOND", 9);
            case "2002":
                data.addProperty("GrandTotal", data.get("GrandTotal").getAsLong() + totals.get("TSF").getAsLong());
                return String.valueOf(ACK);
            case "2102":
            case "2202":
            case "1513":
                return String.valueOf(ACK);
            case "1105":
                return ACK + pad(data.get("GrandTotal").getAsLong(), 9);
            default:
                return NACK + "99";
        }
    }

    /** The named values, each zero-padded to the width after its name. */
    private static String fields(JsonObject values, Object... namesAndWidths) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < namesAndWidths.length; i += 2) {
            text.append(pad(values.get((String) namesAndWidths[i]).getAsLong(), (Integer) namesAndWidths[i + 1]));
        }
        return text.toString();
    }

    private static String pad(long value, int length) {
        return String.format("%0" + length + "d", value);
    }
}
