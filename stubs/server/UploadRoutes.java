/*
 * Stand-in routes of the file upload server: /upload keeps each uploaded file part of a multipart
 * POST in memory and answers with the id, name, suffix and size it stored; /upload/image keeps each
 * uploaded image and answers with the URL under which it serves the image's bytes.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadRoutes {
    /** The bodies of the image uploads received, in order. */
    public static final List<String> UPLOADS = new java.util.ArrayList<>();

    static void install(StubServer server) {
        server.route("/upload/image", request -> {
            if (request.body == null || !request.body.contains("name=\"file\"")) {
                return "{\"result\":0,\"msg\":\"no file\"}";
            }
            synchronized (UPLOADS) {
                UPLOADS.add(request.body);
                String path = "/upload/files/" + UPLOADS.size() + ".png";
                server.files.put(path, filePart(request.bytes));
                return "{\"result\":1,\"data\":[\"" + server.url() + path + "\"]}";
            }
        });
        List<String[]> files = new CopyOnWriteArrayList<>();
        server.route("/upload", request -> {
            String body = new String(request.bytes, StandardCharsets.ISO_8859_1);
            String boundary = body.substring(0, body.indexOf("\r\n"));
            StringBuilder stored = new StringBuilder();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int name = part.indexOf("filename=\"");
                if (name < 0) {
                    continue;
                }
                String fileName = new String(part.substring(name + 10, part.indexOf('"', name + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String content = part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2);
                String id = String.valueOf(files.size() + 1);
                files.add(new String[]{id, fileName, content});
                stored.append(stored.length() == 0 ? "" : ",").append("{\"objectId\":\"").append(id).append("\",\"resid\":\"").append(id)
                        .append("\",\"suffix\":\"").append(fileName.substring(fileName.lastIndexOf('.') + 1))
                        .append("\",\"name\":\"").append(fileName).append("\",\"size\":").append(content.length()).append('}');
            }
            if (stored.length() == 0) {
                return "{\"result\":0,\"msg\":\"no file\"}";
            }
            return "{\"result\":1,\"data\":[" + stored + "]}";
        });
    }

    /** The bytes of the multipart body's part "file". */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
        return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }
}
