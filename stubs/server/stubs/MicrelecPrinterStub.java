/*
 * Stand-in for a Micrelec fiscal printer (a device) on 127.0.0.1: answers the plain
 * "/"-separated commands of the daily closure (first field 00 when all is well) in the fields that
 * MicrelecProtocol's parsers read, with values from its data file; the closing adds the day to
 * its grand total and closure count.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

public class MicrelecPrinterStub extends SocketPrinterStub {

    public MicrelecPrinterStub(JsonObject data) throws Exception {
        super(data);
    }

    @Override
    synchronized String answer(String request) {
        Http.log("Micrelec " + request);
        String[] fields = request.split("/");
        String serial = data.get("SerialNumber").getAsString();
        JsonArray departments = data.getAsJsonArray("Departments");
        switch (fields[0]) {
            case "a":
                // The registration number travels split: its first two characters and the rest in
                // field 3, the two characters after them in field 5.
                return "00/a/0/" + serial.substring(0, 2) + serial.substring(4) + "/0/" + serial.substring(2, 4) + "/"
                        + data.get("Model").getAsString() + "/" + data.get("FwVersion").getAsString() + "/";
            case "d":
                int department = Integer.parseInt(fields[1]);
                String total = department <= departments.size() ? departments.get(department - 1).getAsString() : "0.00";
                return "00/d/" + department + "/REPARTO " + department + "/1/0/0/0/0/" + total + "/0/";
            case "X":
                return "00/X/0/0/0/0/" + data.get("LastInvoice").getAsString() + "/";
            case "0":
                JsonArray vat = data.getAsJsonArray("VatTotals");
                return "00/0/0/" + vat.get(0).getAsString() + "/" + vat.get(1).getAsString() + "/" + vat.get(2).getAsString() + "/"
                        + vat.get(3).getAsString() + "/" + vat.get(4).getAsString() + "/" + data.get("Receipts").getAsString() + "/0/"
                        + data.get("VoidsTotal").getAsString() + "/" + data.get("RefundsTotal").getAsString() + "/0/0/"
                        + data.get("CreditNotesTotal").getAsString() + "/0/0/";
            case "x":
                BigDecimal day = BigDecimal.ZERO;
                for (int i = 0; i < departments.size(); i++) {
                    day = day.add(departments.get(i).getAsBigDecimal());
                }
                data.addProperty("GrandTotal", data.get("GrandTotal").getAsBigDecimal().add(day).toPlainString());
                data.addProperty("Closures", data.get("Closures").getAsInt() + 1);
                return "00/x/";
            case "i":
                return "00/i/0/0/0/" + data.get("Closures").getAsInt() + "/0/" + data.get("GrandTotal").getAsString() + "/0/"
                        + data.get("CreditNotesGrandTotal").getAsString() + "/";
            default:
                return "01/";
        }
    }
}
