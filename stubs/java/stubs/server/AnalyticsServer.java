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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics SDK's servers (event upload, metadata): a small HTTP server on this
 * machine, 127.0.0.1 at a port chosen at start. It keeps each POST it receives (path and body,
 * gzip unpacked), in memory and, when given a folder, as numbered files there, and answers 200.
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

    public AnalyticsServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public List<Upload> getUploads() {
        return mUploads;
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
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post) {
            mUploads.add(upload);
            if (mFolder != null) {
                Files.writeString(new File(mFolder, String.format("%04d.txt", mUploads.size())).toPath(),
                        upload.path + "\n" + upload.body + "\n");
            }
        }
        exchange.sendResponseHeaders(post ? 200 : 404, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "target/uploads");
        folder.mkdirs();
        System.out.println(new AnalyticsServer(folder).getAddress());
    }
}
