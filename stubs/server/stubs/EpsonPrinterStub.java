/*
 * Stand-in for an Epson FP fiscal printer (a device): answers POST /cgi-bin/fpmate.cgi for the
 * directIO commands that the app sends, in the layouts that EpsonFPProtocol's parsers read, with
 * values from its data file; the Z report adds the day to the grand totals. It serves the RT
 * files (GET /www/dati-rt/<folder>) from the folder it is given, takes the out-of-service
 * command, and for a firmware update fetches the two files from the URLs it was given, then
 * reports the build written in the MOT file ("BUILD=<number>"). The directIO command named in
 * htmlErrorCommand gets the web server's HTML error page instead.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpsonPrinterStub implements HttpHandler {

    private static final Pattern DIRECT_IO = Pattern.compile("directIO command=\"(\\d+)\" data=\"([^\"]*)\"");
    /** directIO 2050 selectors and the data file's totals they read: [quantity, amount in cents]. */
    private static final Map<String, String> TOTALS = Map.ofEntries(
            Map.entry("28", "Receipts"), Map.entry("22", "Invoices"), Map.entry("61", "InvoiceNumbers"),
            Map.entry("31", "CreditNotes"), Map.entry("02", "Refunds"), Map.entry("03", "Voids"),
            Map.entry("04", "LastTransactionVoids"), Map.entry("05", "ReceiptVoids"), Map.entry("06", "Discounts"),
            Map.entry("07", "PercentageDiscounts"), Map.entry("13", "Cash"), Map.entry("2901", "CashByDescription"),
            Map.entry("1700", "Cheques"), Map.entry("1800", "Credit"));

    /** The printer's values, as read from its data file and changed since. */
    public final JsonObject data;
    private final File rtFilesFolder;
    /** The commands received, as "command data" (or "printZReport"). */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public volatile String mainStatus = "02";
    public volatile String lastUpdateResult = "0";
    public volatile String htmlErrorCommand;
    private final String[] updateUrls = new String[2];

    public EpsonPrinterStub(JsonObject data, File rtFilesFolder) {
        this.data = data;
        this.rtFilesFolder = rtFilesFolder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/www/dati-rt/")) {
            serveRtFiles(exchange, path.substring("/www/dati-rt/".length()));
            return;
        }
        String body = Http.body(exchange);
        Matcher directIO = DIRECT_IO.matcher(body);
        String responseData;
        boolean success = true;
        synchronized (this) {
            if (body.contains("<printZReport")) {
                commands.add("printZReport");
                addToGrandTotals();
                responseData = "";
            } else if (directIO.find()) {
                if (directIO.group(1).equals(htmlErrorCommand)) {
                    Http.send(exchange, 200, "text/html", "<html><head><title>Internal Server Error</title></head>"
                            + "<body><h2>500</h2><p>The printer met an internal error</p></body></html>");
                    return;
                }
                String data = directIO.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                commands.add(directIO.group(1) + " " + data);
                responseData = answer(directIO.group(1), data);
                success = responseData != null;
            } else {
                success = false;
                responseData = null;
            }
        }
        Http.log("Epson " + (commands.isEmpty() ? body : commands.get(commands.size() - 1)).trim() + (success ? "" : " not supported"));
        Http.send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<response success=\"" + success + "\" code=\"" + (success ? "" : "EPTR_UNKNOWN_COMMAND") + "\" status=\"2\">"
                + "<addInfo><elementList>responseData</elementList><responseData>" + (success ? responseData : "") + "</responseData></addInfo>"
                + "</response></soapenv:Body></soapenv:Envelope>");
    }

    /** The responseData of a directIO command; null when the command is not supported. */
    private String answer(String command, String request) throws IOException {
        String serial = data.get("SerialNumber").getAsString();
        switch (command) {
            case "1077":
                return "01" + data.get("DgfeStatus").getAsString() + pad(data.get("DgfeDaysLeft").getAsLong(), 2) + "00" + data.get("DgfeSize").getAsString();
            case "1074":
                return "01" + data.get("FwVersion").getAsString() + data.get("MfStatus").getAsString();
            case "4228":
                return data.get("NextVerificationDate").getAsString();
            case "1138":
                return "01" + data.get("RtType").getAsString() + mainStatus + "07" + (data.get("DailyOpen").getAsBoolean() ? "1" : "0")
                        + (data.get("Inactive").getAsBoolean() ? "1" : "0") + pad(data.get("FilesToSend").getAsLong(), 4) + "0000"
                        + pad(data.get("RejectedFiles").getAsLong(), 4) + data.get("CdExpiration").getAsString() + data.get("CaExpiration").getAsString()
                        + pad(data.get("FwBuild").getAsLong(), 4) + "00" + lastUpdateResult;
            case "4201":
                return data.get("Date").getAsString();
            case "3217":
                return "01" + serial.substring(4) + serial.substring(2, 4) + serial.substring(0, 2);
            case "1070":
                return "01" + pad(data.get("NextTicketNumber").getAsLong(), 4) + "0";
            case "4205":
                return request + pad(Math.round(data.getAsJsonArray("VatRates").get(Integer.parseInt(request) - 1).getAsDouble() * 100), 4);
            case "2050":
                // The grand totals reply holds no selector: all before its last 18 digits is the total.
                return request.equals("32") ? report(request) : request + report(request);
            case "9224":
                return "0000" + (data.get("FwActivated").getAsBoolean() ? "1" : "0");
            case "2001":
                return "";
            case "9002":
                // The printer is out of service until the next daily closure.
                mainStatus = "01";
                return "";
            case "9223":
                return "00SYSTEMID" + serial;
            case "9010":
                updateUrls[request.charAt(0) == '0' ? 0 : 1] = request.substring(1).trim();
                return "";
            case "9011":
                startUpdate(updateUrls[0], updateUrls[1]);
                return "";
            default:
                return null;
        }
    }

    /** value2 and value3 of a 2050 report, ten digits each. */
    private String report(String selector) {
        long quantity = 0;
        long amount = 0;
        String index = selector.length() == 4 ? selector.substring(2) : "";
        if (TOTALS.containsKey(selector)) {
            JsonArray values = data.getAsJsonObject("Totals").getAsJsonArray(TOTALS.get(selector));
            quantity = values.get(0).getAsLong();
            amount = values.get(1).getAsLong();
        } else if (selector.startsWith("18") || selector.startsWith("19")) {
            JsonArray amounts = data.getAsJsonArray(selector.startsWith("18") ? "CreditCards" : "Tickets");
            int position = Integer.parseInt(index) - 1;
            amount = position < amounts.size() ? amounts.get(position).getAsLong() : 0;
        } else if (selector.startsWith("20") && data.getAsJsonObject("Vat").has(String.valueOf(Integer.parseInt(index)))) {
            JsonArray values = data.getAsJsonObject("Vat").getAsJsonArray(String.valueOf(Integer.parseInt(index)));
            quantity = values.get(0).getAsLong();
            amount = values.get(1).getAsLong();
        } else if (selector.startsWith("01") && data.getAsJsonObject("Departments").has(String.valueOf(Integer.parseInt(index)))) {
            amount = data.getAsJsonObject("Departments").get(String.valueOf(Integer.parseInt(index))).getAsLong();
        } else if (selector.equals("32")) {
            return pad(data.get("GrandTotal").getAsLong(), 10) + pad(data.get("CreditNotesGrandTotal").getAsLong(), 14) + pad(data.get("Closures").getAsLong(), 4);
        }
        return pad(quantity, 10) + pad(amount, 10);
    }

    private void addToGrandTotals() {
        JsonObject totals = data.getAsJsonObject("Totals");
        data.addProperty("GrandTotal", data.get("GrandTotal").getAsLong() + totals.getAsJsonArray("Receipts").get(1).getAsLong());
        data.addProperty("CreditNotesGrandTotal", data.get("CreditNotesGrandTotal").getAsLong() + totals.getAsJsonArray("CreditNotes").get(1).getAsLong());
        data.addProperty("Closures", data.get("Closures").getAsLong() + 1);
        mainStatus = "02";
    }

    private void startUpdate(String motUrl, String sigUrl) {
        new Thread(() -> {
            try {
                String mot = new String(fetch(motUrl), StandardCharsets.UTF_8);
                fetch(sigUrl);
                Matcher build = Pattern.compile("BUILD=(\\d+)").matcher(mot);
                synchronized (this) {
                    if (build.find()) {
                        data.addProperty("FwBuild", Integer.parseInt(build.group(1)));
                    } else {
                        lastUpdateResult = "2";
                    }
                }
                Http.log("Epson firmware update: build " + data.get("FwBuild"));
            } catch (Exception ex) {
                lastUpdateResult = "1";
                Http.log("Epson firmware update: download failed " + ex.getMessage());
            }
        }).start();
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    private void serveRtFiles(HttpExchange exchange, String name) throws IOException {
        File file = new File(rtFilesFolder, name);
        if (file.isDirectory()) {
            StringBuilder listing = new StringBuilder("<html><body>\n");
            File[] files = file.listFiles();
            java.util.Arrays.sort(files);
            for (File entry : files) {
                listing.append("<a href=\"").append(entry.getName()).append("\">").append(entry.getName()).append("</a><br>\n");
            }
            Http.send(exchange, 200, "text/html", listing.append("</body></html>").toString());
        } else if (file.isFile()) {
            Http.send(exchange, 200, "text/xml", Files.readAllBytes(file.toPath()));
        } else {
            Http.send(exchange, 404, "text/html", "<html><body>404 Not Found</body></html>");
        }
    }

    private static String pad(long value, int length) {
        return String.format("%0" + length + "d", value);
    }
}
