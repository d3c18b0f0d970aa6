/*
 * Stand-in for the firmware file server: serves the files of the folder it is given.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileServerStub implements HttpHandler {

    private final File folder;

    public FileServerStub(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
        Http.log("Firmware server GET " + exchange.getRequestURI().getPath() + (found ? "" : " not found"));
        if (found) {
            Http.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            Http.send(exchange, 404, "text/plain", "not found");
        }
    }
}
