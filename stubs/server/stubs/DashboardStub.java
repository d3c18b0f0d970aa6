/*
 * Stand-in for the dashboard SOAP service (ExportDataDatiRT): checks the AuthHeader credentials
 * in its data file, keeps the rows of each transaction and answers the result as JSON text; a
 * transaction id it already holds is answered as a duplicate.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class DashboardStub implements HttpHandler {

    private final JsonObject data;
    /** Rows (element name to text) by client transaction id. */
    public final Map<String, List<Map<String, String>>> transactions = new ConcurrentHashMap<>();

    public DashboardStub(JsonObject data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            String transactionId = text(request, "ClientTransactionId");
            if (!data.get("UserName").getAsString().equals(text(request, "UserName")) || !data.get("Password").getAsString().equals(text(request, "Password"))) {
                result.addProperty("result", "error");
                result.addProperty("errors", "Credenziali non valide");
            } else if (transactions.containsKey(transactionId)) {
                result.addProperty("result", "error");
                result.addProperty("errors", "Dati duplicati per l'archivio di numero " + transactionId);
            } else {
                List<Map<String, String>> rows = new ArrayList<>();
                NodeList models = request.getElementsByTagNameNS("*", "DatiRTModel");
                for (int i = 0; i < models.getLength(); i++) {
                    Map<String, String> row = new LinkedHashMap<>();
                    NodeList fields = ((Element) models.item(i)).getElementsByTagNameNS("*", "*");
                    for (int f = 0; f < fields.getLength(); f++) {
                        row.put(fields.item(f).getLocalName(), fields.item(f).getTextContent());
                    }
                    rows.add(row);
                }
                transactions.put(transactionId, rows);
                result.addProperty("result", "ok");
                result.addProperty("errors", "");
                result.addProperty("ClientTransactionId", transactionId);
            }
            Http.log("Dashboard ExportDataDatiRT " + transactionId + ": " + result.get("result").getAsString());
        } catch (Exception ex) {
            result.addProperty("result", "error");
            result.addProperty("errors", String.valueOf(ex.getMessage()));
        }
        String text = result.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        Http.send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ExportDataDatiRTResponse xmlns=\"http://tempuri.org/\"><ExportDataDatiRTResult>" + text
                + "</ExportDataDatiRTResult></ExportDataDatiRTResponse></soap:Body></soap:Envelope>");
    }

    private static String text(Document document, String name) {
        NodeList nodes = document.getElementsByTagNameNS("*", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
