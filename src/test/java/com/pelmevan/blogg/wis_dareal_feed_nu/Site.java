/*
 * Starts an HTTP server on localhost at the port of the maindomain string resource, so the app's
 * requests to that address reach bodies or handlers that a test registers by path. Tests hold it
 * in try-with-resources, so close stops it. The class also provides an RSS template with an item
 * builder, a way to drop the shared DataHelper between tests, and a polling wait that drives the
 * main looper.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelmevan.blogg.Data.DataHelper;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Test helper: answers chosen by a test at maindomain's address, and waiting for the app's threads. */
class Site implements AutoCloseable {
    /**
     * The %s receives the concatenated output of item.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
            + "<title>The blog</title><description>All posts</description>%s</channel></rss>";
    private final HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    Site(Context c) throws Exception {
        // If maindomain names no port, URI.getPort gives -1 and creating the socket address
        // throws. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(c.getString(R.string.maindomain)).getPort()), 0);
        server.start();
    }

    static String item(String title, String link, String pubDate) {
        // The title and link are inserted as written, so they must already be valid XML text. The
        // content goes inside CDATA.
        return "<item><title>" + title + "</title><link>" + link + "</link><description>About " + title
                + "</description><pubDate>" + pubDate + "</pubDate><content:encoded><![CDATA[<p>All of " + title
                + "</p>]]></content:encoded></item>";
    }

    Site serve(String path, HttpHandler handler) {
        // HttpServer answers a request from the context with the longest matching path prefix, so
        // "/version/" also serves "/version/1.0".
        server.createContext("/" + path, handler);
        return this;
    }

    /** Serves body at path; serving the same path again changes what it answers. */
    Site serve(String path, String body) {
        // A second call for the same path only replaces the map entry. Creating the context again
        // would throw, and the existing handler already reads the latest body on every request.
        if (bodies.put(path, body) != null) {
            return this;
        }
        return serve(path, x -> {
            byte[] bytes = bodies.get(path).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The shared DataHelper still holds the database of the previous test's application. */
    static DataHelper newDataHelper(Context c) throws Exception {
        // Clears the private static field dataHelper, so getDataHelper builds a new instance for
        // this context. The field name must match DataHelper's.
        Field shared = DataHelper.class.getDeclaredField("dataHelper");
        shared.setAccessible(true);
        shared.set(null, null);
        return DataHelper.getDataHelper(c);
    }

    /** Runs the main looper until done holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls 100 times at 100 ms. When time runs out it returns quietly, so callers assert on
        // the outcome afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Idling runs the tasks posted to the main looper, including those posted from
            // background threads, so their effects become visible.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }
}
