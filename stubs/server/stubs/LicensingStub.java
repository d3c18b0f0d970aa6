/*
 * Stand-in for the licence server: it always refuses. No token is given and every licence call
 * answers with a refusal, so no licence is ever granted here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class LicensingStub implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        Http.log("Licensing " + path + " refused");
        if (path.endsWith("/Token")) {
            Http.json(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Licenze non disponibili\"}");
        } else {
            Http.json(exchange, 401, "{\"Status\":false,\"Message\":\"Licenza non concessa\",\"ErrorCode\":\"\",\"Response\":null}");
        }
    }
}
