package server;

import com.google.gson.Gson;
import com.pj.collection.utils.VersionUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which is not to be had: the JDK's HTTP server on 127.0.0.1 and
 * the port it is given (0: a free one). It serves the APK files of the folder it is given, named
 * "name-version.apk": GET /app/version answers the update check with the newest one (its version,
 * download address, whether it is mandatory and the release note), and GET /apk/file serves it.
 */
public class AppBackend {
    public static final String VERSION_PATH = "/app/version";
    private static final Pattern APK = Pattern.compile(".*-([0-9.]+)\\.apk");
    private final HttpServer server;
    private final File folder;
    private final boolean mandatory;
    private final String comment;

    public AppBackend(int port, File folder, boolean mandatory, String comment) throws IOException {
        this.folder = folder;
        this.mandatory = mandatory;
        this.comment = comment;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(VERSION_PATH, this::version);
        server.createContext("/apk/", this::apk);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void version(HttpExchange exchange) throws IOException {
        String newest = null;
        String newestVersion = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = APK.matcher(file.getName());
            if (m.matches() && (newest == null || VersionUtils.compareVersion(newestVersion, m.group(1)) < 0)) {
                newest = file.getName();
                newestVersion = m.group(1);
            }
        }
        if (newest == null) {
            answer(exchange, 404, "application/json", new byte[0]);
            return;
        }
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("appeditionsn", newestVersion);
        update.put("downloadurl", url("/apk/" + newest));
        update.put("ismandatory", mandatory);
        update.put("comment", comment);
        answer(exchange, 200, "application/json", new Gson().toJson(update).getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!APK.matcher(file.getName()).matches() || !file.isFile()) {
            answer(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        answer(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
