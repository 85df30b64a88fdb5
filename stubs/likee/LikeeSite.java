package likee;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Likee web site, which can't be reached here. It serves the files of one folder:
 * a video page /@name/video/ID exists when the folder holds ID.mp4 or ID.jpg, and carries the
 * site's window.data script, whose video_url (ID.mp4 with a query string) and image1 (ID.jpg)
 * point back at this server; an ID with neither file gets a page without that script, and a folder
 * that holds ID.html gives that page as it stands. /NAME answers the folder's file NAME with its
 * Content-Length, or 404 when the folder lacks it.
 * Run by itself: java stubs/likee/LikeeSite.java FOLDER PORT
 */
public class LikeeSite {

    private static final Pattern PAGE = Pattern.compile("/@[^/]+/video/([^/]+)");

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    /** Starts serving folder on port (0 takes a free one); the server's address tells which. */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher page = PAGE.matcher(path);
        if (page.matches()) {
            String id = page.group(1);
            File own = new File(folder, id + ".html");
            if (own.isFile()) {
                send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(own.toPath()));
                return;
            }
            String script = "";
            if (new File(folder, id + ".mp4").isFile() || new File(folder, id + ".jpg").isFile()) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + id;
                script = "<script>window.data = {\"video_url\":\"" + base + ".mp4?source=page\","
                        + "\"image1\":\"" + base + ".jpg\"};</script>";
            }
            String html = "<html><head><title>Likee</title>" + script + "</head><body></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.substring(1));
        if (path.indexOf('/', 1) < 0 && file.isFile()) {
            send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
