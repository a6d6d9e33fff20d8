package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics SDK's servers (event upload, metadata, in-app messages): a small HTTP
 * server on this machine, at the loopback address and a port chosen at start. It keeps each POST
 * it receives (path and body, gzip unpacked), in memory and, when given a folder, as numbered files
 * there, and answers 200. A GET is served from the folder: the in-app campaigns (/message/v1/fetch/...) from
 * campaigns.json, with its time as Last-Modified (304 when the app already has that one), any
 * other path from the file of that name, such as a campaign's image; the paths asked for are kept.
 * Run: java -cp target/classes stubs.server.AnalyticsServer [folder]; it prints its address, which
 * the app takes through the setting -Dsphere.server=ADDRESS.
 */
public class AnalyticsServer {
    public static class Upload {
        public final String path;
        public final String body;

        Upload(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer mServer;
    private final File mFolder;
    private final List<Upload> mUploads = new CopyOnWriteArrayList<>();
    private final List<String> mGets = new CopyOnWriteArrayList<>();

    public AnalyticsServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getAddress() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public List<Upload> getUploads() {
        return mUploads;
    }

    public List<String> getGets() {
        return mGets;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        Upload upload = new Upload(exchange.getRequestURI().getPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod())) {
            mGets.add(upload.path);
            serve(exchange, upload.path.startsWith("/message/v1/fetch/") ? "campaigns.json" : upload.path);
            return;
        }
        mUploads.add(upload);
        if (mFolder != null) {
            Files.writeString(new File(mFolder, String.format("%04d.txt", mUploads.size())).toPath(),
                    upload.path + "\n" + upload.body + "\n");
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private void serve(HttpExchange exchange, String name) throws IOException {
        File file = mFolder != null ? new File(mFolder, name) : null;
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String modified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC));
            exchange.getResponseHeaders().set("Last-Modified", modified);
            if (modified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "target/uploads");
        folder.mkdirs();
        System.out.println(new AnalyticsServer(folder).getAddress());
    }
}
