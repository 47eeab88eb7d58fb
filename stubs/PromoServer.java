// Stand-in for the app's ads and promo servers (ads-server.example, lockers.example), which are
// not reachable here. Serves the files of a folder over HTTP; with stubs/hosts as the JVM hosts
// file (-Djdk.net.hosts.file) both host names reach it on 127.0.0.1.
// Uses only the JDK, so it also runs as a single-file program:
//   java stubs/PromoServer.java <folder> [port]      (port 80 by default)
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {

    /**
     * Starts serving folder on 127.0.0.1:port (0 picks a free port, see getAddress()).
     * Stop it with stop(0).
     */
    public static HttpServer start(File folder, int port) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(root, exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * Answers with the file under root at the request path (the query is ignored), 404 when
     * there is none.
     */
    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Images go out as plain bytes: for an image type the JVM's URL.getContent() returns a decoded
     * image, where Android's returns the stream OtherLockersActivity reads.
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase();
        // A .php path gets the stored file's bytes labelled JSON, unlike a PHP server, which runs
        // the script and sends its output.
        if (lower.endsWith(".php") || lower.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/PromoServer.java <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("serving " + new File(args[0]).getCanonicalPath() + " on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }
}
