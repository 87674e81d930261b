// Stand-in for the vendor's server, run in-process on this machine by the tests and the start.
// It serves the client folder's files from stubs/vendor/clients ("{server}" in them becomes its own
// address), answers the members login against stubs/vendor/users.txt, and records device registrations.
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer {

    private static final File ROOT = new File("stubs/vendor");

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clients/", this::serveFile);
        server.createContext("/login", this::login);
        server.createContext("/registerdevice", this::register);
        server.start();
    }

    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().normalize().getPath());
        if (!file.isFile()) {
            answer(exchange, 404, "Not found");
            return;
        }
        answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{server}", getAddress()));
    }

    // The users file holds a line "username md5-of-password" for each member.
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String user = query.get("username") + " " + query.get("password");
        if (Files.readAllLines(new File(ROOT, "users.txt").toPath()).contains(user))
            answer(exchange, 200, "<html><body>Welcome, " + query.get("username") + ".</body></html>");
        else
            answer(exchange, 200, "<html><body><span class=\"errortext\"><b>Incorrect username or password.</b></span></body></html>");
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> values = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("Device registered: " + values);
        registrations.add(values);
        answer(exchange, 200, "OK");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
