/*
 * Stand-in for the MyCloudHub cloud service: Token (password grant, a token only for the
 * accounts in its data file) and the api/ServiceV8 methods that the app calls. It keeps what it
 * receives and answers from what it holds.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyCloudHubStub implements HttpHandler {

    private final JsonObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Uploaded closure files by their XML file name. */
    public final Map<String, JsonObject> closures = new ConcurrentHashMap<>();
    public final List<JsonObject> monthTotals = new CopyOnWriteArrayList<>();
    public final List<JsonObject> closureDetails = new CopyOnWriteArrayList<>();
    /** Methods that answer with an error once, the next time they are called. */
    public final Set<String> failNext = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public MyCloudHubStub(JsonObject data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = Http.body(exchange);
        if (path.equals("/Token")) {
            Map<String, String> form = Http.form(body);
            String username = form.get("Username");
            for (JsonElement account : data.getAsJsonArray("Accounts")) {
                if ("password".equals(form.get("grant_type")) && account.getAsJsonObject().get("Username").getAsString().equals(username)
                        && account.getAsJsonObject().get("Password").getAsString().equals(form.get("Password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, username);
                    Http.log("MyCloudHub Token for " + username);
                    Http.json(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":86399,\"Username\":\"" + username + "\"}");
                    return;
                }
            }
            Http.log("MyCloudHub Token refused for " + username);
            Http.json(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Nome utente o password non corretti.\"}");
            return;
        }

        String method = path.substring(path.lastIndexOf('/') + 1);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String username = authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
        if (username == null || !path.startsWith("/api/ServiceV8/")) {
            Http.log("MyCloudHub " + method + " refused: no valid token");
            Http.json(exchange, 401, "{\"Status\":\"error\",\"Message\":\"Authorization has been denied for this request.\",\"Data\":\"Authorization has been denied for this request.\"}");
            return;
        }
        if (failNext.remove(method)) {
            Http.log("MyCloudHub " + method + " failed on request");
            Http.json(exchange, 200, "{\"Status\":\"error\",\"Message\":\"" + method + " non disponibile\",\"Data\":\"" + method + " non disponibile\"}");
            return;
        }

        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonElement answer;
        switch (method) {
            case "EcrClosuresExist": {
                JsonArray statuses = new JsonArray();
                for (JsonElement file : request.getAsJsonArray("XmlFileNames")) {
                    String name = file.getAsJsonObject().get("Filename").getAsString();
                    JsonObject status = new JsonObject();
                    status.addProperty("Filename", name);
                    status.addProperty("Exists", closures.containsKey(name));
                    status.add("XmlStatus", closures.containsKey(name) ? closures.get(name).get("XmlStatus") : null);
                    statuses.add(status);
                }
                JsonObject list = new JsonObject();
                list.add("EcrClosuresExistsList", statuses);
                answer = list;
                Http.log("MyCloudHub EcrClosuresExist " + statuses.size() + " files");
                break;
            }
            case "UploadEcrClosure": {
                String name = request.get("XmlCorrispFilename").getAsString();
                JsonObject stored = closures.get(name);
                // A status change comes without the XML, which the cloud already holds.
                if (stored != null && request.get("Base64XmlCorrisp").getAsString().isEmpty()) {
                    request.add("Base64XmlCorrisp", stored.get("Base64XmlCorrisp"));
                }
                closures.put(name, request);
                answer = JsonParser.parseString("\"" + name + "\"");
                Http.log("MyCloudHub UploadEcrClosure " + name + " status " + request.get("XmlStatus"));
                break;
            }
            case "SendRtmMonthTotals":
                monthTotals.add(request);
                answer = JsonParser.parseString("\"ok\"");
                Http.log("MyCloudHub SendRtmMonthTotals " + request.getAsJsonArray("EcrTotalsPayments").size() + " payments, "
                        + request.getAsJsonArray("EcrTotalsDepartments").size() + " departments");
                break;
            case "UploadEcrClosureDetail":
                closureDetails.add(request);
                answer = JsonParser.parseString("\"ok\"");
                Http.log("MyCloudHub UploadEcrClosureDetail " + request.get("EcrSerialNumber") + " closure " + request.get("ClosureNumber"));
                break;
            case "GetWarehouses":
                answer = data.getAsJsonArray("Warehouses");
                Http.log("MyCloudHub GetWarehouses");
                break;
            case "Test":
                answer = JsonParser.parseString(new Gson().toJson("Connessione riuscita: " + username));
                Http.log("MyCloudHub Test");
                break;
            default:
                Http.json(exchange, 404, "{\"Status\":\"error\",\"Message\":\"" + method + " not found\"}");
                return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("Status", "success");
        response.add("Data", answer);
        Http.json(exchange, 200, response.toString());
    }
}
