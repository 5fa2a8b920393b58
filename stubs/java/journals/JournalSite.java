// Stand-in for the journals' web sites, which these machines can't reach: serves the files under
// stubs/journals/ on 127.0.0.1, writing its own base address where a page holds @BASE@.
package journals;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class JournalSite
{
    private static final File ROOT = new File("stubs/journals");
    private static final String BASE = "@BASE@";

    /**
     * Starts the site on the given port of 127.0.0.1; 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", JournalSite::serve);
        server.start();
        return server;
    }

    /**
     * The file named by the path and query; a folder gives its index.html, a
     * path with no file gives 404 and an empty body.
     */
    private static void serve(HttpExchange exchange) throws IOException
    {
        URI uri = exchange.getRequestURI();
        File file = new File(ROOT, uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        if (file.isDirectory())
            file = new File(file, "index.html");
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (text.contains(BASE))
            body = text.replace(BASE, "http://127.0.0.1:" + exchange.getLocalAddress().getPort())
                    .getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Journal site at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
