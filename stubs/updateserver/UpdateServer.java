/*
 * Stand-in for the app's update server, which cannot be had: a small HTTP server on this
 * machine's loopback address that answers the latest version it is given (AppUpdateUtils asks it;
 * the "update_url" setting or R.string.update_url points at it).
 *
 * GET /update.json answers, as JSON:
 *   {"versionCode":2,"versionName":"1.1","content":"what is new","url":"http://127.0.0.1:<port>/app.apk","force":false}
 * GET /app.apk answers the APK bytes it was given (404 when it has none).
 *
 * Run alone: java updateserver.UpdateServer <port> <versionCode> <versionName> [apk file]
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateServer {
    private final int versionCode;
    private final String versionName;
    private final String content;
    private final byte[] apk;
    private HttpServer server;

    public UpdateServer(int versionCode, String versionName, String content, byte[] apk) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.content = content;
        this.apk = apk;
    }

    /**
     * Starts on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = "{\"versionCode\":" + versionCode
                        + ",\"versionName\":" + quote(versionName)
                        + ",\"content\":" + quote(content)
                        + ",\"url\":" + quote("http://127.0.0.1:" + getPort() + "/app.apk")
                        + ",\"force\":false}";
                answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (apk == null) {
                    answer(exchange, 404, new byte[0]);
                } else {
                    answer(exchange, 200, apk);
                }
            }
        });
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address to give the app as its update server.
     */
    public String getUpdateUrl() {
        return "http://127.0.0.1:" + getPort() + "/update.json";
    }

    public void stop() {
        server.stop(0);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        byte[] apk = args.length > 3 ? Files.readAllBytes(Paths.get(args[3])) : null;
        UpdateServer server = new UpdateServer(Integer.parseInt(args[1]), args[2], "", apk);
        System.out.println("update server at " + "http://127.0.0.1:" + server.start(Integer.parseInt(args[0])) + "/update.json");
    }
}
