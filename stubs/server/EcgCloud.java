package server;

import com.calnenex.osdk.util.MD5Util;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the open SDK's ECG cloud, which is not to be had: the JDK's HTTP server on 127.0.0.1
 * and the port it is given (0: a free one). It reads the multipart forms that the SDK's HttpPost
 * writes and answers in the JSON its result parsers read: {"code", "msg", "data"}, code 200 when
 * done, 950 when a field is missing or wrong. POST /user/register keeps a user (903: the name is
 * taken); /user/login signs one in with the MD5 of the password (905: no such user, 906: wrong
 * password) and gives a fresh token; /ecg/send keeps the ECG file under folder/ecg and makes a
 * report for it (state 1, waiting); /ecg/query answers with the report's state and reply (917: no
 * such report); /ecg/reply stores the reply (state 3, replied); /record/upload keeps the record's
 * zip as folder/records/file_id.zip. Users and reports live as long as the server.
 */
public class EcgCloud {
    private static final Pattern NAME = Pattern.compile("name=\"?([^\";\r\n]+)");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final File folder;
    /** user name to {user id, MD5 of the password} */
    private final Map<String, String[]> users = new HashMap<>();
    /** report id to its report */
    private final Map<String, Map<String, Object>> reports = new HashMap<>();

    public EcgCloud(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        context("/user/register", this::register);
        context("/user/login", this::login);
        context("/ecg/send", this::send);
        context("/ecg/query", this::query);
        context("/ecg/reply", this::reply);
        context("/record/upload", this::upload);
        server.start();
    }

    /** the address for OsdkServiceHelper.baseUrl */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A form as HttpPost writes it: text fields and at most one file. */
    private static class Form {
        final Map<String, String> fields = new HashMap<>();
        String fileName;
        byte[] file;

        String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }
    }

    private interface Call {
        Object answer(Form form, Map<String, Object> reply) throws IOException;
    }

    private void context(String path, Call call) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, Object> reply = new LinkedHashMap<>();
                Object data;
                synchronized (EcgCloud.this) {
                    data = call.answer(read(exchange), reply);
                }
                if (!reply.containsKey("code")) {
                    reply.put("code", 200);
                    reply.put("msg", "ok");
                }
                if (data != null) {
                    reply.put("data", data);
                }
                byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    private static Object fail(Map<String, Object> reply, int code, String msg) {
        reply.put("code", code);
        reply.put("msg", msg);
        return null;
    }

    /**
     * Splits the body at the boundary. A text-only post ends without the closing boundary, so the
     * last part runs to the end of the body.
     */
    private static Form read(HttpExchange exchange) throws IOException {
        Form form = new Form();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        if (at < 0) {
            return form;
        }
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            Matcher file = FILENAME.matcher(part.substring(0, head));
            if (file.find()) {
                form.fileName = file.group(1);
                form.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.fields.put(name.group(1),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private Object register(Form form, Map<String, Object> reply) {
        String name = form.get("user_name");
        if (name.isEmpty() || form.get("password").isEmpty()) {
            return fail(reply, 950, "user_name and password needed");
        }
        if (users.containsKey(name)) {
            return fail(reply, 903, "user exists");
        }
        String id = String.valueOf(users.size() + 1);
        users.put(name, new String[] {id, form.get("password")});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", id);
        return data;
    }

    private Object login(Form form, Map<String, Object> reply) {
        String[] user = users.get(form.get("user_name"));
        if (user == null) {
            return fail(reply, 905, "no such user");
        }
        if (!user[1].equals(form.get("password"))) {
            return fail(reply, 906, "wrong password");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", UUID.randomUUID().toString());
        data.put("user_id", user[0]);
        data.put("user_state", "1");
        return data;
    }

    private boolean isUser(String id) {
        for (String[] user : users.values()) {
            if (user[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the form's file as the given one when its MD5 is the file_md5 the form gives. */
    private static boolean keep(Form form, File file) throws IOException {
        if (form.file == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), form.file);
        if (MD5Util.getFileMD5String(file).equals(form.get("file_md5"))) {
            return true;
        }
        file.delete();
        return false;
    }

    private Object send(Form form, Map<String, Object> reply) throws IOException {
        String id = String.valueOf(reports.size() + 1);
        File ecg = new File(folder, "ecg/" + id + "-" + new File(String.valueOf(form.fileName)).getName());
        if (!isUser(form.get("user_id")) || !keep(form, ecg)) {
            return fail(reply, 950, "a known user_id and the file of file_md5 needed");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("record_id", id);
        report.put("record_state", 1);
        report.put("reply_content", "");
        report.put("reply_time", "");
        report.put("user_id", form.get("user_id"));
        report.put("file", ecg.getName());
        reports.put(id, report);
        return report;
    }

    private Object query(Form form, Map<String, Object> reply) {
        Map<String, Object> report = reports.get(form.get("record_id"));
        return report == null ? fail(reply, 917, "no such report") : report;
    }

    private Object reply(Form form, Map<String, Object> reply) {
        Map<String, Object> report = reports.get(form.get("record_id"));
        if (report == null) {
            return fail(reply, 917, "no such report");
        }
        if (form.get("reply_content").isEmpty()) {
            return fail(reply, 950, "reply_content needed");
        }
        report.put("reply_content", form.get("reply_content"));
        report.put("reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        report.put("record_state", 3);
        return report;
    }

    private Object upload(Form form, Map<String, Object> reply) throws IOException {
        String id = new File(form.get("file_id")).getName();
        if (!isUser(form.get("user_id")) || id.isEmpty() || !keep(form, new File(folder, "records/" + id + ".zip"))) {
            return fail(reply, 950, "a known user_id, file_id and the file of file_md5 needed");
        }
        return null;
    }
}
