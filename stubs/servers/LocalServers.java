// Stand-in for the app's content and mail servers, which can't be reached here: the tips feed
// (service.tipsfeed.example/api/post.php, prise.php, tipsga.php), the tips mail api (mail.tipsdesk.example/mailapi.php),
// the tip detail template (api.tips-content.example/api/tipstpl.php), the forgot-PIN mail services
// (server.example and mail-service.example/forgot_fg.php), the feedback mail service
// (feedback.example/feedback_email_fpc.php) and the push schedule endpoint (push.example/gapi/notice).
// Serves them on this machine (HTTPS on 443, HTTP on 80) from the files of one folder; the hosts file beside this file
// points the hosts here, and the build makes the certificate and the trust store (README "Content and mail servers").
package servers;

import app.crypto.Md5Hasher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The folder (README): tips/posts/LAN/*.json (one post each), tips/apisetting.json, tips/likes.json (the likes),
 * tips/template/ (the detail template's files), outbox/ (the mails sent), received/ (what tipsga.php is sent),
 * push/TOKEN.json (the schedule of each device).
 */
public class LocalServers {

    private static final char[] RESPONSE_KEY = {'K', 'E', 'Y', 'K', 'E', 'Y'};
    private static volatile File root;
    private static int records;

    /** A request: method, host, path, query, headers (lower-case names) and body. */
    static class Request {
        String method, host, path, query = "";
        Map<String, String> headers = new HashMap<>();
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type, extra headers written as given, body. */
    static class Response {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        String headers = "";
        byte[] body;

        Response(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Serves the folder (a later call serves another); the key store is the system property servers.keystore
     * (password "changeit").
     */
    public static synchronized void start(File folder) {
        boolean listening = root != null;
        root = folder;
        if (listening) {
            return;
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("servers.keystore", "target/servers/server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS"); // Robolectric's Conscrypt, as the app's connections have
            tls.init(factory.getKeyManagers(), null, null);
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            listen(tls.getServerSocketFactory().createServerSocket(443, 50, local));
            listen(new ServerSocket(80, 50, local));
        } catch (Exception e) {
            System.out.println("LocalServers: not serving (" + e + ")");
        }
    }

    private static void listen(final ServerSocket server) {
        daemon(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (Exception | Error e) {
                    System.out.println("LocalServers: " + e);
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "LocalServers");
        thread.setDaemon(true);
        thread.start();
    }

    /** One request a connection (HTTP/1.1, Connection: close). */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = new Request();
            String first = readLine(in); // METHOD TARGET HTTP/1.1; the target may hold spaces the sender left unencoded
            request.method = first.substring(0, first.indexOf(' '));
            String target = first.substring(first.indexOf(' ') + 1, Math.max(first.indexOf(' ') + 1, first.lastIndexOf(' ')));
            int q = target.indexOf('?');
            request.path = q < 0 ? target : target.substring(0, q);
            request.query = q < 0 ? "" : target.substring(q + 1);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            request.host = request.headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
            request.body = in.readNBytes(Integer.parseInt(request.headers.getOrDefault("content-length", "0")));
            Response response;
            try {
                response = answer(request);
            } catch (Exception e) {
                System.out.println("LocalServers: " + request.host + request.path + ": " + e);
                response = new Response("error");
                response.status = 400;
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + response.status + (response.status == 200 ? " OK" : response.status == 304 ? " Not Modified"
                    : response.status == 404 ? " Not Found" : " Bad Request") + "\r\nContent-Type: "
                    + response.type + "\r\n" + response.headers + "Content-Length: " + response.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(response.body);
            out.flush();
        } catch (Exception e) {
            System.out.println("LocalServers: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Response answer(Request r) throws Exception {
        switch (r.host + r.path) {
            case "service.tipsfeed.example/api/post.php":
                return posts(multipart(r));
            case "service.tipsfeed.example/api/prise.php":
                return like(multipart(r));
            case "service.tipsfeed.example/api/tipsga.php":
                Map<String, String> sent = multipart(r);
                record(new File(root, "received"), "tipsga", new JSONObject(sent).toString(2));
                return posts(sent);
            case "mail.tipsdesk.example/mailapi.php":
                return mail(field(r.query, "to", "&subject="), field(r.query, "subject", "&message="),
                        field(r.query, "message", null));
            case "api.tips-content.example/api/tipstpl.php":
                return template(form(r.query));
            case "server.example/forgot_fg.php":
            case "mail-service.example/forgot_fg.php":
                return forgotPin(form(r.text()));
            case "feedback.example/feedback_email_fpc.php":
                return feedback(form(r.text()));
            case "push.example/gapi/notice":
                return pushSchedule(r.text());
            default:
                Response missing = new Response("not found");
                missing.status = 404;
                return missing;
        }
    }

    // ---- tips feed ----

    /** post.php: the posts in the language asked (else English), paged, with the likes recorded, encoded. */
    private static Response posts(Map<String, String> sent) throws Exception {
        String lan = sent.getOrDefault("lan", "en");
        File dir = new File(root, "tips/posts/" + lan);
        List<JSONObject> posts = readPosts(dir.isDirectory() ? dir : new File(root, "tips/posts/en"));
        int page = Math.max(1, Integer.parseInt(sent.getOrDefault("page", "1")));
        int size = Integer.parseInt(sent.getOrDefault("pagesize", "10"));
        JSONObject likes = readJson(new File(root, "tips/likes.json"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
            JSONObject post = posts.get(i);
            post.put("liked", likes.optInt(String.valueOf(post.optInt("id"))));
            list.put(post);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("postlist", list);
        reply.put("apisetting", readJson(new File(root, "tips/apisetting.json")));
        return new Response(encode(reply.toString()));
    }

    private static List<JSONObject> readPosts(File dir) throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            posts.add(readJson(file));
        }
        posts.sort(Comparator.comparingInt(post -> post.optInt("id")));
        return posts;
    }

    /** The reply's encoding that TipsApi.decodeResponse undoes: the first half's characters at even places XOR the key. */
    private static String encode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length / 2; i++) {
            char key = RESPONSE_KEY[i % 6];
            chars[2 * i] = chars[2 * i] == key ? key : (char) (chars[2 * i] ^ key);
        }
        return new String(chars);
    }

    /** prise.php: prisedata {"devicetoken", "lan", "prisedata": "{\"ID\",TYPE}"}; TYPE 1 likes, 2 takes the like back. */
    private static Response like(Map<String, String> sent) throws Exception {
        String prise = new JSONObject(sent.get("prisedata")).getString("prisedata");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"(\\d+)\",(\\d)\\}").matcher(prise);
        if (!m.matches()) {
            throw new IllegalArgumentException("prisedata " + prise);
        }
        File file = new File(root, "tips/likes.json");
        synchronized (LocalServers.class) {
            JSONObject likes = readJson(file);
            likes.put(m.group(1), m.group(2).equals("1") ? 1 : 0);
            write(file, likes.toString(2));
        }
        return new Response(new JSONObject().put("code", 200).toString());
    }

    /** tipstpl.php: a zip of tips/template/, versioned by its newest file's time; nothing new when tplv has it. */
    private static Response template(Map<String, String> sent) throws Exception {
        List<File> files = new ArrayList<>();
        collect(new File(root, "tips/template"), files);
        long newest = 0;
        for (File file : files) {
            newest = Math.max(newest, file.lastModified());
        }
        int version = (int) (newest / 1000);
        if (files.isEmpty() || Integer.parseInt(sent.getOrDefault("tplv", "0")) >= version) {
            Response none = new Response("");
            none.status = 304;
            return none;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String base = new File(root, "tips/template").getPath() + File.separator;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getPath().substring(base.length()).replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        Response zip = new Response("");
        zip.type = "application/zip";
        zip.headers = "tplversion: " + version + "\r\n";
        zip.body = bytes.toByteArray();
        return zip;
    }

    private static void collect(File dir, List<File> into) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, into);
            } else {
                into.add(file);
            }
        }
    }

    // ---- mail ----

    /** mailapi.php: the tips module's report to its developers, into the outbox. */
    private static Response mail(String to, String subject, String message) throws Exception {
        record(new File(root, "outbox"), "tips-report", "To: " + to + "\nSubject: " + subject + "\n\n" + message + "\n");
        return new Response("success");
    }

    /** forgot_fg.php: app, lang, to, data (the PIN, encrypted with the key PasswordEmailUrl derives from "to"). */
    private static Response forgotPin(Map<String, String> sent) throws Exception {
        String app = sent.get("app"), to = sent.get("to");
        String pin = decrypt("email=" + to, sent.get("data"));
        record(new File(root, "outbox"), "forgot-pin", "To: " + to + "\nSubject: " + app + ": your PIN\nLanguage: "
                + sent.get("lang") + "\n\nYou asked for the PIN of " + app + ".\nYour PIN is: " + pin + "\n");
        return new Response("success");
    }

    /** feedback_email_fpc.php: subject, data (the text, encrypted with the key derived from the subject), version. */
    private static Response feedback(Map<String, String> sent) throws Exception {
        String subject = sent.get("subject");
        String text = decrypt("email=" + subject, sent.get("data"));
        record(new File(root, "outbox"), "feedback", "To: the app's developers\nSubject: " + subject + "\nVersion: "
                + sent.get("version") + "\n\n" + text + "\n");
        return new Response("success");
    }

    /** Undoes AesCrypto.aesEncrypt: AES/CBC, key and IV the first 16 hex digits of md5(keySource), text hex then zero padded. */
    private static String decrypt(String keySource, String data) throws Exception {
        if (keySource.endsWith("=null") || data == null) {
            throw new IllegalArgumentException("missing fields");
        }
        byte[] key = new Md5Hasher().md5Hex(keySource).substring(0, 16).getBytes(StandardCharsets.UTF_8); // as the app derives it
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        String hex = new String(cipher.doFinal(unhex(data)), StandardCharsets.UTF_8).replaceAll("\0+$", "");
        return new String(unhex(hex), StandardCharsets.UTF_8);
    }

    private static byte[] unhex(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            throw new IllegalArgumentException("not hex");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ---- push ----

    /** gapi/notice: token=T&data=JSON[&badtoken=B], the data not encoded; keeps the device's schedule. */
    private static Response pushSchedule(String body) throws Exception {
        int data = body.indexOf("&data="), bad = body.lastIndexOf("&badtoken=");
        if (!body.startsWith("token=") || data < 0) {
            throw new IllegalArgumentException("no token or data");
        }
        String token = body.substring("token=".length(), data);
        JSONObject schedule = new JSONObject();
        schedule.put("token", token);
        schedule.put("schedule", new JSONArray(body.substring(data + "&data=".length(), bad > data ? bad : body.length())));
        if (bad > data) {
            schedule.put("badtoken", body.substring(bad + "&badtoken=".length()));
        }
        write(new File(root, "push/" + token.replaceAll("[^A-Za-z0-9_-]", "_") + ".json"), schedule.toString(2));
        return new Response("success");
    }

    // ---- request bodies and files ----

    /** multipart/form-data as TipsApi writes it: the boundary from Content-Type, one field a part. */
    private static Map<String, String> multipart(Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<>();
        for (String part : r.text().split(java.util.regex.Pattern.quote(boundary))) {
            int name = part.indexOf("name=\""), start = part.indexOf("\r\n\r\n");
            if (name >= 0 && start > name) {
                String value = part.substring(start + 4);
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return fields;
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** A field of a query whose values the sender did not encode: from NAME= up to the next field's text. */
    private static String field(String query, String name, String next) throws Exception {
        int start = query.indexOf(name + "=");
        if (start < 0) {
            return "";
        }
        start += name.length() + 1;
        int end = next == null ? -1 : query.indexOf(next, start);
        String value = query.substring(start, end < 0 ? query.length() : end);
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static JSONObject readJson(File file) throws Exception {
        return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
    }

    private static synchronized void record(File dir, String what, String text) throws IOException {
        write(new File(dir, String.format("%d-%03d-%s.txt", System.currentTimeMillis(), ++records, what)), text);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
