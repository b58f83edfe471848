/*
 * Stand-in for the ad server and the download hosts, which are not part of this project.
 * Run: java stubs/StubServer.java <port> <data dir>
 *
 * Every request is answered from the data folder: the path names a file there (or that path
 * plus ".json"). Files go out with Content-Length, Accept-Ranges and ETag, never compressed, and
 * a "Range: bytes=a-b" or "bytes=a-" request gets 206 with Content-Range. A request that carries
 * a query or a body is a report: its line is logged before the answer.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File root = new File(args[1]).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, root);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on http://localhost:" + port + "/ serving " + root);
    }

    static void answer(HttpExchange exchange, File root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (query != null || !body.isEmpty()) {
            System.out.println("report " + exchange.getRequestMethod() + " " + path
                    + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
        }
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile()) {
            file = new File(file.getPath() + ".json");
        }
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            System.out.println(exchange.getRequestMethod() + " " + path + " 404");
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long total = file.length();
        long from = 0;
        long to = total - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Long.parseLong(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(ends[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                System.out.println(exchange.getRequestMethod() + " " + path + " 416 " + range);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        long length = to - from + 1;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(total) + "-" + Long.toHexString(file.lastModified()) + "\"");
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
        System.out.println(exchange.getRequestMethod() + " " + path + " " + code + (range == null ? "" : " " + range));
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (count < 0) {
                    break;
                }
                out.write(buffer, 0, count);
                length -= count;
            }
        }
    }
}
