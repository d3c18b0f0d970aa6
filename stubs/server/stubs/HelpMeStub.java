/*
 * Stand-in for the HelpMe report service: checks the Basic credentials in its data file, keeps
 * each report and answers its error field ("" when the report was taken).
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpMeStub implements HttpHandler {

    private final String expectedAuthorization;
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    public HelpMeStub(JsonObject data) {
        String credentials = data.get("Username").getAsString() + ":" + data.get("Password").getAsString();
        expectedAuthorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = Http.body(exchange);
        if (!expectedAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            Http.log("HelpMe report refused: wrong credentials");
            Http.json(exchange, 401, "{\"Error\":\"Credenziali HelpMe non valide\"}");
            return;
        }
        JsonObject report = JsonParser.parseString(body).getAsJsonObject();
        reports.add(report);
        Http.log("HelpMe report " + report.get("ECRModel") + " " + report.get("ECRSerialNumber"));
        Http.json(exchange, 200, "{\"Error\":\"\"}");
    }
}
