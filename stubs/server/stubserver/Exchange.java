// Part of the API server stand-in (see ApiServer): one request, parsed, and its answer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Exchange {
    final HttpExchange http;
    final String path;
    final Map<String, String> query = new HashMap<>();
    /** A JSON body as the app posts it, or the fields of a form or multipart body. */
    final JSONObject body;
    final Map<String, byte[]> files = new HashMap<>();
    ApiServer.User user;

    Exchange(HttpExchange http, String path) throws IOException {
        this.http = http;
        this.path = path;
        parsePairs(http.getRequestURI().getRawQuery(), query);
        byte[] raw = readAll(http.getRequestBody());
        String type = http.getRequestHeaders().getFirst("Content-Type");
        JSONObject parsed = new JSONObject();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), parsed);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = new HashMap<>();
            parsePairs(new String(raw, StandardCharsets.UTF_8), form);
            for (Map.Entry<String, String> field : form.entrySet()) {
                put(parsed, field.getKey(), field.getValue());
            }
        } else if (raw.length > 0) {
            try {
                parsed = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            } catch (Exception e) {
                parsed = new JSONObject();
            }
        }
        body = parsed;
    }

    /** A parameter from the query or the body, or "" when neither has it. */
    String param(String key) {
        if (query.containsKey(key)) {
            return query.get(key);
        }
        Object value = body.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    int intParam(String key, int fallback) {
        try {
            return (int) Double.parseDouble(param(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The app's acquisition times, as def.getAcquiredTime writes them. */
    static final String TIME = "yyyy-MM-dd'T'HH:mm:ssZZ";

    /** A time parameter in TIME, as epoch seconds. */
    long timeParam(String key, long fallback) {
        try {
            return new java.text.SimpleDateFormat(TIME).parse(param(key)).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return fallback;
        }
    }

    double doubleParam(String key, double fallback) {
        try {
            return Double.parseDouble(param(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    void send(int code, String contentType, byte[] data) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(data);
        }
    }

    /** A like by this user (vote_type 1) or its withdrawal; a thing that is gone gets 19. */
    void vote(java.util.Set<Integer> votes) throws IOException {
        if (votes == null) {
            json(ApiServer.status(19));
            return;
        }
        if (param("vote_type").equals("1")) {
            votes.add(user.id);
        } else {
            votes.remove(user.id);
        }
        json(ApiServer.status(ApiServer.OK));
    }

    void json(JSONObject answer) throws IOException {
        send(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    void html(String page) throws IOException {
        send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    void redirect(String location) throws IOException {
        http.getResponseHeaders().set("Location", location);
        send(302, "text/plain", new byte[0]);
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }

    private void parseMultipart(byte[] raw, String boundary, JSONObject fields) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(raw, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(raw, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                files.put(name, content);
            } else if (name != null) {
                put(fields, name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
