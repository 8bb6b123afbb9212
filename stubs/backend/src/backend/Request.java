package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the backend replacement: host, path, the query and form fields in one map,
 * a JSON body when one was sent, the parts of a multipart body, and the Authorization header.
 */
final class Request {
    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final String authorization;
    JsonObject json;
    byte[] body;

    private Request(String method, String host, String path, String authorization) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.authorization = authorization;
    }

    static Request read(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        Request request = new Request(exchange.getRequestMethod(), host,
                exchange.getRequestURI().getRawPath(), exchange.getRequestHeaders().getFirst("Authorization"));
        request.parseQuery(exchange.getRequestURI().getRawQuery());
        request.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            request.parseQuery(new String(request.body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            request.parseMultipart(type);
        } else if (request.body.length > 0) {
            String text = new String(request.body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonElement element = JsonParser.parseString(text);
                request.json = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : request.json.entrySet()) {
                    if (field.getValue().isJsonPrimitive()) {
                        request.params.putIfAbsent(field.getKey(), field.getValue().getAsString());
                    }
                }
            }
        }
        return request;
    }

    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
    }

    /** Text parts become fields; a file part's bytes are kept under its field name. */
    private void parseMultipart(String type) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            if (!headers.contains("filename=")) {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                params.put(name, "file:" + value.length());
            }
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The same request with its own copy of the fields. */
    Request copy() {
        Request copy = new Request(method, host, path, authorization);
        copy.params.putAll(params);
        copy.json = json;
        copy.body = body;
        return copy;
    }

    /** A field, or "" when the request has none. */
    String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The first field of the names given that the request has. */
    String any(String... names) {
        for (String name : names) {
            if (!get(name).isEmpty()) {
                return get(name);
            }
        }
        return "";
    }

    int number(String name, int fallback) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The Authorization header's token without "Bearer ", or "" when there is none. */
    String token() {
        return authorization == null ? "" : authorization.replaceFirst("^Bearer ", "").trim();
    }

    /** The path's last segment, e.g. "magazine-filter" or "getCc.php". */
    String endpoint() {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
