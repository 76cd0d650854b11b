/*
 * Stand-in for the blog's site, which can't be had here: serves the paths that the app reads
 * under R.string.maindomain on this machine.
 *   feed              the RSS file given, read again at each request
 *   version/CLIENT    {status, clientversion, currentversion}: status is major, minor or micro for
 *                     the first part of the two versions that differs, "current" when they agree
 *   upgrade/HOW, ad/  plain pages; the ad page's title says that no ad was filled
 * Run: java stubs/BlogSite.java PORT FEED_FILE CURRENT_VERSION
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class BlogSite {
    static final String[] LEVELS = {"major", "minor", "micro"};

    public static void main(String[] args) throws IOException {
        Path feed = Path.of(args[1]);
        String current = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/feed", x -> send(x, "application/rss+xml", Files.readAllBytes(feed)));
        server.createContext("/version/", x -> {
            String client = x.getRequestURI().getPath().substring("/version/".length());
            String json = "{\"status\": \"" + status(client, current) + "\", \"clientversion\": \"" + client
                    + "\", \"currentversion\": \"" + current + "\"}";
            send(x, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/upgrade/", x -> page(x, "Upgrade", "Download version " + current + " here."));
        server.createContext("/ad/", x -> page(x, "adfree", "No ad was filled."));
        server.start();
        System.out.println("Blog site stand-in on http://localhost:" + args[0] + "/");
    }

    static String status(String client, String current) {
        String[] a = client.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            if (!x.equals(y)) {
                return LEVELS[Math.min(i, LEVELS.length - 1)];
            }
        }
        return "current";
    }

    static void page(HttpExchange x, String title, String text) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body>" + text + "</body></html>";
        send(x, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
