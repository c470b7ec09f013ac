/*
 * Stand-in for the portal's update and file server (JDK only). Serves the files of a folder,
 * "/download" as a redirect to the APK, and "/update.json" computed from the APK: its real size and
 * SHA-256, with the version code and name given. Records the Cookie header of the last request.
 * Start: java stubs/server/UpdateServer.java <folder> <port> <apk file name> <versionCode> <versionName>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class UpdateServer {
    public static volatile String lastCookie;

    public static HttpServer start(File folder, int port, String apk, int versionCode, String versionName) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.equals("/download")) {
                    exchange.getResponseHeaders().set("Location", "/" + apk);
                    exchange.sendResponseHeaders(302, -1);
                } else if (path.equals("/update.json")) {
                    byte[] bytes = Files.readAllBytes(new File(folder, apk).toPath());
                    StringBuilder sha = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sha.append(String.format("%02x", b));
                    send(exchange, 200, "application/json", ("{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                            + "\",\"downloadUrl\":\"" + base + "/download\",\"expectedSha256\":\"" + sha + "\",\"expectedBytes\":"
                            + bytes.length + ",\"releaseNotes\":\"LumoAI " + versionName + "\"}").getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(folder, new File(path).getName());
                    if (file.isFile()) send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                    else send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]), args[2], Integer.parseInt(args[3]), args[4]);
        System.out.println("serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
    }
}
