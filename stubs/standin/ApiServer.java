/*
 * Stand-in for the app's own API server. The real server commands the cars, so it is not rebuilt:
 * this small HTTP server on 127.0.0.1 answers each request path (told apart by its action or type
 * parameter where paths are shared) with the JSON that a run or test gives it, and keeps what it
 * was sent (method, path, parameters) for the run to read. A path without an answer gets HTTP 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    /** One request as the server received it; a file part is kept under its name as its file name. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Call(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final class Answer {
        final int code;
        final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static ApiServer shared;

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /**
     * The one server of this class loader, started on first use; it sets the app.apiUrl setting
     * that points the Test build at it, and the proxy settings that bring it the requests to other
     * hosts, so that nothing leaves this machine.
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = start();
            System.setProperty("app.apiUrl", shared.url());
            // Plain-http requests to other hosts (the event collector's) come here as to a proxy;
            // https ones ask it for a tunnel, which it refuses.
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", shared.server.getAddress().getHostString());
                System.setProperty(scheme + ".proxyPort", String.valueOf(shared.server.getAddress().getPort()));
            }
        }
        return shared;
    }

    /** Forgets the calls so far and goes back to the start's answers (standin/start.json). */
    public void reset() throws IOException, JSONException {
        calls.clear();
        answers.clear();
        InputStream start = ApiServer.class.getResourceAsStream("start.json");
        if (start != null) {
            answerAll(start);
        }
    }

    /** The base URL that ServerUrls.apiUrl and soaUrl are set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers a path with HTTP 200 and the given JSON. The key is the path, or the path with its
     * action or type parameter, as "/api/use_car.php?action=open".
     */
    public void answer(String key, String json) {
        answer(key, 200, json);
    }

    public void answer(String key, int httpCode, String body) {
        answers.put(key, new Answer(httpCode, body));
    }

    /** Takes every answer of a JSON object whose keys are answer keys and whose values are bodies. */
    public void answerAll(InputStream in) throws IOException, JSONException {
        JSONObject all = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            answer(key, all.get(key).toString());
        }
    }

    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /**
     * The last call to the path; while there is none yet, waits up to 3 s for one, as the app's
     * requests go out on its own threads. Null when none comes.
     */
    public Call last(String path) {
        long end = System.currentTimeMillis() + 3000;
        Call found = null;
        while (found == null && System.currentTimeMillis() < end) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found = call;
                }
            }
            if (found == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // The test thread's interrupt flag may be left set by a library; waiting goes on.
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        calls.add(new Call(exchange.getRequestMethod(), path, params));

        Answer answer = null;
        for (String name : new String[]{"action", "type"}) {
            if (answer == null && params.containsKey(name)) {
                answer = answers.get(path + "?" + name + "=" + params.get(name));
            }
        }
        if (answer == null) {
            answer = answers.get(path);
        }
        if (answer == null) {
            answer = new Answer(404, "no answer for " + path);
        }
        byte[] out = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            Matcher m = PART_NAME.matcher(part.substring(0, split));
            if (!m.find()) {
                continue;
            }
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            params.put(m.group(1), m.group(3) != null ? m.group(3)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
