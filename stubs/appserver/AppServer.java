// Stand-in for the app's own servers, ads.example and appgrid.example: JDK only, its data in the
// files beside it. Start it from the project root with `java stubs/appserver/AppServer.java 8099`;
// the app reaches it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8099, URLs unchanged.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    static final Path DATA = Paths.get("stubs", "appserver");
    static final String[] AD_KEYS = {"ad_inter", "ad_banner", "fb_inter", "fb_native", "fb_banner", "fb_nativebanner"};
    static final String[] APP_KEYS = {"appName", "appIcon", "appPackageName"};

    /** Installs reported to SaveAppCount.php, per package. */
    public static final Map<String, Integer> installs = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("AppServer on port " + server.getAddress().getPort());
    }

    /** Starts serving on the port (0 for any free one) of localhost. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String packageName = param(query, "packagename");
        byte[] body;
        if (path.endsWith("/ad_response.php")) {
            body = data("ads.tsv", AD_KEYS, packageName, true);
        } else if (path.endsWith("/GetAppGrid.php")) {
            body = data("apps.tsv", APP_KEYS, packageName, false);
        } else if (path.endsWith("/SaveAppCount.php")) {
            body = String.valueOf(installs.merge(packageName, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/icons/") && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
            body = Files.readAllBytes(DATA.resolve(path.substring(1)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /**
     * {"data":[...]} with one object per row of the tab-separated file: the rows whose first
     * column is the package (ownRows), or the rows whose last column is not the package.
     */
    static byte[] data(String file, String[] keys, String packageName, boolean ownRows) throws IOException {
        List<String> objects = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] columns = line.split("\t");
            if (ownRows ? columns[0].equals(packageName) : !columns[columns.length - 1].equals(packageName)) {
                StringBuilder object = new StringBuilder("{");
                for (int i = 0; i < keys.length; i++) {
                    int column = ownRows ? i + 1 : i;
                    object.append(i == 0 ? "" : ",").append(quote(keys[i])).append(':').append(quote(columns[column]));
                }
                objects.add(object.append('}').toString());
            }
        }
        return ("{\"data\":[" + String.join(",", objects) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
