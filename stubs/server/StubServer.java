/*
 * Stand-in for the app's HTTP servers, which cannot be had here: a plain JDK HTTP server on
 * 127.0.0.1 that keeps its data in memory. Each route answers one path that a job calls by doing
 * that work on the data it holds. Tests and the start example start it on a free port and point
 * the app at it through the app.server system property.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One request as a route sees it: method, path, query and form fields, body as text and as bytes. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new LinkedHashMap<>();
        public String body;
        public byte[] bytes;

        public String param(String name) {
            return params.get(name);
        }
    }

    /** Answers one path; the returned text is sent as the JSON body of a 200 response. */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Files that the server hands out as they are (downloads), by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Starts a server with every route module installed, on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        // Each route module installs its paths here.
        MineRoutes.install(server);
        UploadRoutes.install(server);
        GroupRoutes.install(server);
        RecordRoutes.install(server);
        AccountRoutes.install(server);
        NoteRoutes.install(server);
        AttendanceRoutes.install(server);
        ActiveRoutes.install(server);
        ContactsRoutes.install(server);
        CourseChatRoutes.install(server);
        HomeRoutes.install(server);
        UnitRoutes.install(server);
        EditorRoutes.install(server);
        BookshelfRoutes.install(server);
        SearchRoutes.install(server);
        CoursePlayerRoutes.install(server);
        CourseResourceRoutes.install(server);
        PickerRoutes.install(server);
        return server;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.bytes = read(exchange.getRequestBody());
        request.body = new String(request.bytes, StandardCharsets.UTF_8);
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.body, request.params);
        }
        byte[] file = files.get(request.path);
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Route route = routes.get(request.path);
        int status = 200;
        String answer;
        if (route == null) {
            status = 404;
            answer = "{\"result\":0,\"msg\":\"no such path\"}";
        } else {
            try {
                answer = route.handle(request);
            } catch (Exception e) {
                status = 500;
                answer = "{\"result\":0,\"msg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
