/*
 * Stand-in for an Olivetti OliWeb fiscal printer (a device): answers the XML commands posted to
 * /oli_webservice.cgi (date, info, register reads, the fiscal closing) with ActionResultCode and
 * extraInfo, values from its data file; the closing adds the day to its grand total (register
 * 42) and closure count (register 40). A command put in refusals is answered with that error.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OliWebPrinterStub implements HttpHandler {

    private static final Pattern COMMAND = Pattern.compile("<(GETDATE|GETINFO|READREGISTER|ExecuteReport)\\b.*?(?:<ATTRIBUTE>|<ID>)?(\\d*)<");

    /** The printer's values, as read from its data file and changed since. */
    public final JsonObject data;
    /** Commands ("GETDATE", "GETINFO 1", "READREGISTER 20", "ExecuteReport") answered with {code, text}. */
    public final Map<String, String[]> refusals = new ConcurrentHashMap<>();

    public OliWebPrinterStub(JsonObject data) {
        this.data = data;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = COMMAND.matcher(Http.body(exchange));
        String command = matcher.find() ? (matcher.group(1) + " " + matcher.group(2)).trim() : "";
        if (command.startsWith("ExecuteReport")) {
            command = "ExecuteReport";
        }
        String code = "0";
        String text = "OK";
        String extraInfo = "";
        JsonObject registers = data.getAsJsonObject("Registers");
        if (refusals.containsKey(command)) {
            code = refusals.get(command)[0];
            text = refusals.get(command)[1];
        } else if (command.equals("GETDATE")) {
            extraInfo = data.get("Date").getAsString();
        } else if (command.startsWith("GETINFO ")) {
            extraInfo = data.getAsJsonObject("Info").get(command.substring(8)).getAsString();
        } else if (command.startsWith("READREGISTER ") && registers.has(command.substring(13))) {
            extraInfo = registers.get(command.substring(13)).getAsString();
        } else if (command.equals("ExecuteReport")) {
            BigDecimal day = new BigDecimal(registers.get("20").getAsString()).add(new BigDecimal(registers.get("21").getAsString()));
            registers.addProperty("42", new BigDecimal(registers.get("42").getAsString()).add(day).toPlainString());
            registers.addProperty("40", String.valueOf(registers.get("40").getAsInt() + 1));
        } else {
            code = "9999";
            text = "Comando non riconosciuto";
        }
        Http.log("OliWeb " + command + " " + code);
        Http.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Service><ActionResultCode>" + code
                + "</ActionResultCode><ActionResultStr>" + text + "</ActionResultStr><cmdResult>" + command
                + "</cmdResult><extraInfo>" + extraInfo + "</extraInfo></Service>");
    }
}
