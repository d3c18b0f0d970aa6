/*
 * Stand-in for an RCH PrintF fiscal printer (a device): answers the <Service><cmd>...</cmd>
 * requests posted to /service.cgi with errorCode and Enq/value. The command text is not
 * well-formed XML ("<</?p"), so the <cmd> elements are read as text. The data file holds the
 * values by query ("?p", "?m", ...); the closing (=C10, between the Z and REG keys) adds the day
 * ("?1", in cents) to the grand total ("?8", in whole euros) and one to the closure count ("?7").
 * A command put in refusals gets errorCode 64.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RchPrinterStub implements HttpHandler {

    private static final Pattern COMMAND = Pattern.compile("<cmd>(.*?)</cmd>");

    /** The printer's values, as read from its data file and changed since. */
    public final JsonObject data;
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final Set<String> refusals = ConcurrentHashMap.newKeySet();

    public RchPrinterStub(JsonObject data) {
        this.data = data;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = COMMAND.matcher(Http.body(exchange));
        List<String> received = new ArrayList<>();
        String value = null;
        String errorCode = "0";
        JsonObject values = data.getAsJsonObject("Values");
        while (matcher.find()) {
            String command = matcher.group(1);
            received.add(command);
            if (refusals.contains(command)) {
                errorCode = "64";
            } else if (command.startsWith("<</")) {
                String query = command.substring(3);
                if (values.has(query)) {
                    value = values.get(query).getAsString();
                } else {
                    errorCode = "2";
                }
            } else if (command.equals("=C10")) {
                long day = values.get("?1").getAsLong() / 100;
                values.addProperty("?8", String.valueOf(values.get("?8").getAsLong() + day));
                values.addProperty("?7", String.valueOf(values.get("?7").getAsLong() + 1));
            }
        }
        commands.addAll(received);
        Http.log("RCH " + String.join(" ", received) + " " + errorCode);
        Http.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service><Request><errorCode>" + errorCode
                + "</errorCode></Request>" + (value != null ? "<Enq><value>" + value + "</value></Enq>" : "") + "</Service>");
    }
}
