/*
 * Starts the stand-ins for what cannot be had here, each with its data file from stubs/data:
 * the vendor services on 127.0.0.1, HTTP port 80 and HTTPS port 443 (key store stubs/tls), told
 * apart by the Host header (stubs/hosts points their names at this machine), and the Epson FP
 * printer on 127.0.0.2:80, the OliWeb printer on 127.0.0.3:80, the RCH printer on 127.0.0.4:80; the socket printers listen on 127.0.0.1 at the ports in their data
 * files. Binding ports 80 and 443 needs root.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers implements AutoCloseable {

    public static final String EPSON_ADDRESS = "127.0.0.2";
    public static final String OLIWEB_ADDRESS = "127.0.0.3";
    public static final String RCH_ADDRESS = "127.0.0.4";
    private static final char[] KEY_STORE_PASSWORD = "stubpass".toCharArray();

    public final MyCloudHubStub myCloudHub;
    public final HelpMeStub helpMe;
    public final DashboardStub dashboard;
    public final EpsonPrinterStub epson;
    public final CustomPrinterStub custom;
    public final MicrelecPrinterStub micrelec;
    public final XonXoffPrinterStub xonXoff;
    public final OliWebPrinterStub oliWeb;
    public final RchPrinterStub rch;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StubServers(File stubsFolder) throws Exception {
        myCloudHub = new MyCloudHubStub(readData(stubsFolder, "mycloudhub.json"));
        helpMe = new HelpMeStub(readData(stubsFolder, "helpme.json"));
        dashboard = new DashboardStub(readData(stubsFolder, "dashboard.json"));
        epson = new EpsonPrinterStub(readData(stubsFolder, "epson.json"), new File(stubsFolder, "epson/dati-rt"));
        custom = new CustomPrinterStub(readData(stubsFolder, "custom.json"));
        micrelec = new MicrelecPrinterStub(readData(stubsFolder, "micrelec.json"));
        xonXoff = new XonXoffPrinterStub(readData(stubsFolder, "xonxoff.json"));
        oliWeb = new OliWebPrinterStub(readData(stubsFolder, "oliweb.json"));
        rch = new RchPrinterStub(readData(stubsFolder, "rch.json"));
        HttpHandler licensing = new LicensingStub();
        HttpHandler firmware = new FileServerStub(new File(stubsFolder, "firmware"));

        Map<String, HttpHandler> byHost = new HashMap<>();
        byHost.put("cloud.vendor.example", myCloudHub);
        byHost.put("cloud-test.vendor.example", myCloudHub);
        byHost.put("ltm-cloud.vendor.example", myCloudHub);
        byHost.put("reports.example", helpMe);
        byHost.put("dashboard.example", dashboard);
        byHost.put("weblicensing.vendor.example", licensing);
        byHost.put("weblicensing.test.vendor.example", licensing);
        byHost.put("fw-upgrade.example", firmware);
        byHost.put("fw-upgrade.vendor.example", firmware);
        HttpHandler dispatcher = exchange -> {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            HttpHandler handler = byHost.get(host);
            try {
                if (handler != null) {
                    handler.handle(exchange);
                } else {
                    Http.send(exchange, 404, "text/plain", "unknown host " + host);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Http.send(exchange, 500, "text/plain", String.valueOf(ex.getMessage()));
            }
        };

        try {
            start(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), dispatcher);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(stubsFolder, "tls/keystore.p12"))));
            start(https, dispatcher);
            start(HttpServer.create(new InetSocketAddress(EPSON_ADDRESS, 80), 0), epson);
            start(HttpServer.create(new InetSocketAddress(OLIWEB_ADDRESS, 80), 0), oliWeb);
            start(HttpServer.create(new InetSocketAddress(RCH_ADDRESS, 80), 0), rch);
        } catch (Exception ex) {
            close();
            throw ex;
        }
    }

    private void start(HttpServer server, HttpHandler handler) {
        server.createContext("/", handler);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    private static JsonObject readData(File stubsFolder, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(stubsFolder, "data/" + name).toPath()), "UTF-8")).getAsJsonObject();
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
        custom.close();
        micrelec.close();
        xonXoff.close();
    }
}
