// Stand-in for the ad server, for tests and the example: serves one folder over HTTP.
//   GET /ads?slot=ID  -> ID.json, each {server} in it replaced by this server's URL (404 if none)
//   GET /report?...   -> prints the query, keeps it in reports, answers 200
//   GET /NAME         -> the file NAME
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path folder;

    public AdServer(int port, String folder) throws IOException {
        this.folder = Paths.get(folder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = new byte[0];
        int status = 200;
        if (path.equals("/report")) {
            System.out.println("report: " + query);
            reports.add(query);
        } else {
            String slot = query == null ? "" : query.replaceAll("(^|.*&)slot=([^&]*).*", "$2");
            Path file = folder.resolve(path.equals("/ads") ? slot + ".json" : path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (path.equals("/ads")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("ad server on " + new AdServer(Integer.parseInt(args[0]), args[1]).url());
    }
}
