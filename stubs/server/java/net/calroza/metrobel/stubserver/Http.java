/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: one HTTP call as the handlers see it (Call) and their answer (Reply),
 * with the reading and writing over com.sun.net.httpserver.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Http {

    private Http() {
    }

    /** A request: path below the server base, query parameters, JSON body and Basic credentials. */
    record Call(String method, String path, Map<String, String> query, JsonObject body, String authUser, String authPassword) {

        String str(String key) {
            return ServerState.optString(body, key);
        }

        Long lng(String key) {
            Double d = dbl(key);
            return d == null ? null : d.longValue();
        }

        Double dbl(String key) {
            String s = str(key);
            try {
                return s == null ? null : Double.parseDouble(s);
            } catch (NumberFormatException ex) {
                return null;
            }
        }
    }

    /** An answer: status, content type and body (null for 304). */
    record Reply(int code, String contentType, String body) {

        static Reply json(int code, JsonObject body) {
            return new Reply(code, "application/json; charset=UTF-8", body.toString());
        }

        static Reply success(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("successMessage", message);
            return json(200, o);
        }

        static Reply error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("errorMessage", message);
            return json(code, o);
        }

        static Reply text(int code, String message) {
            return new Reply(code, "text/plain; charset=UTF-8", message);
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html);
        }

        static Reply notModified() {
            return new Reply(304, null, null);
        }
    }

    static Call read(HttpExchange exchange, String contextPath) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(contextPath.length());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // A '+' is kept as is: the app does not encode the session code it sends.
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        JsonObject body = new JsonObject();
        // The app posts with chunked transfer encoding; the JDK server decodes it.
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            }
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String user = null;
        String password = null;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon >= 0) {
                    user = pair.substring(0, colon);
                    password = pair.substring(colon + 1);
                }
            } catch (IllegalArgumentException ignored) {
                // Not Base64: no credentials.
            }
        }
        return new Call(exchange.getRequestMethod(), path, query, body, user, password);
    }

    static void write(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.body() == null) {
            exchange.sendResponseHeaders(reply.code(), -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        // Codes such as 604 to 607 are not standard; the status line carries them as they are.
        exchange.sendResponseHeaders(reply.code(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
