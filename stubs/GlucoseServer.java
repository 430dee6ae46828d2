package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the glucose server the app polls (it can't be had here). Serves only what the app
 * calls, on 127.0.0.1:
 *   GET  <base>/entries.json?count=N   header api-secret: the newest N stored readings, newest first
 *   POST <base>/entries.json           header api-secret, body a JSON list of readings: stores them
 * A reading is the object GlucoseResponse reads: sgv, delta, direction, mills, device, dateString.
 * A wrong or missing secret gets 401. Readings live in memory; a JSON file of them can be loaded
 * at start.
 *
 *   java stubs/GlucoseServer.java PORT SECRET [READINGS.json]
 */
public final class GlucoseServer {
    private static final String[] FIELDS = {"sgv", "delta", "direction", "mills", "device", "dateString"};

    private final String secret;
    private final List<Map<String, Object>> readings = new ArrayList<>();
    private final HttpServer server;

    public GlucoseServer(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/GlucoseServer.java PORT SECRET [READINGS.json]");
            System.exit(2);
        }
        GlucoseServer stub = new GlucoseServer(Integer.parseInt(args[0]), args[1]);
        if (args.length > 2) {
            stub.add(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        }
        System.out.println("glucose server stand-in on " + stub.baseUrl() + " with " + stub.readings.size() + " readings");
    }

    /** The base URL the app takes as dialight.base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    /** Stores every reading of a JSON list. */
    public synchronized void add(String json) {
        for (Object item : (List<?>) new Parser(json).value()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> reading = (Map<String, Object>) item;
            if (!(reading.get("sgv") instanceof Number) || !(reading.get("mills") instanceof Number)) {
                throw new IllegalArgumentException("a reading needs sgv and mills");
            }
            readings.add(reading);
        }
    }

    private synchronized String newest(int count) {
        List<Map<String, Object>> sorted = new ArrayList<>(readings);
        sorted.sort(Comparator.comparingLong((Map<String, Object> r) -> ((Number) r.get("mills")).longValue()).reversed());
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < Math.min(count, sorted.size()); i++) {
            out.append(i > 0 ? "," : "").append("{");
            for (int f = 0; f < FIELDS.length; f++) {
                Object value = sorted.get(i).get(FIELDS[f]);
                out.append(f > 0 ? "," : "").append('"').append(FIELDS[f]).append("\":");
                if (value instanceof String) {
                    out.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                } else if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !FIELDS[f].equals("delta")) {
                    out.append(((Double) value).longValue());
                } else {
                    out.append(value);
                }
            }
            out.append("}");
        }
        return out.append("]").toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        String body;
        if (!path.endsWith("/entries.json")) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else if (!secret.equals(exchange.getRequestHeaders().getFirst("api-secret"))) {
            status = 401;
            body = "{\"error\":\"unauthorized\"}";
        } else if ("POST".equals(exchange.getRequestMethod())) {
            try {
                add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                status = 200;
                body = "{\"ok\":true}";
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"error\":\"bad readings\"}";
            }
        } else {
            status = 200;
            body = newest(count(exchange.getRequestURI().getRawQuery()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** count=N from the query; 10 when absent, as the server's default. */
    private static int count(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("count=")) {
                    return Integer.parseInt(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
                }
            }
        }
        return 10;
    }

    /** Reads the JSON the readings are written in: lists, objects, strings, numbers, true/false/null. */
    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (!next('}')) {
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                pos++;
                while (text.charAt(pos) != '"') {
                    char ch = text.charAt(pos++);
                    if (ch == '\\') {
                        ch = text.charAt(pos++);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                            pos += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    out.append(ch);
                }
                pos++;
                return out.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + pos);
            }
            return Double.valueOf(text.substring(start, pos));
        }

        private boolean next(char c) {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("expected '" + c + "' at " + pos);
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
