// Stand-in for the liveness scoring server, which can't be had and which no package can replace: it
// takes a photo posted as a multipart form and answers {"score": S} with the score S it was given at
// its start. A request without a photo is refused (400). It listens on this machine only.
package scoring;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ScoringServer {
    /** Starts the server on a free loopback port; its address is http://localhost:PORT/liveness. */
    public static HttpServer start(double score) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/liveness", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            boolean photo = type != null && type.startsWith("multipart/form-data") && hasPhoto(body, type);
            byte[] answer = (photo ? "{\"score\":" + score + "}" : "{\"error\":\"no photo\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(photo ? 200 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    /** Whether a part of the form is a file with some content. */
    private static boolean hasPhoto(String body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("filename=") && part.length() - end - 4 > 2) {
                return true;
            }
        }
        return false;
    }
}
