package statsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the statistics server that StatisticsReport sends its events to: an HTTP server on
 * 127.0.0.1 that answers every request on /share with 200 and records the request's query string
 * (action, type, ex1 and the device fields), one entry per event.
 */
public class StatsServer {
    public final List<String> queries = new CopyOnWriteArrayList<String>();
    public final HttpServer server;

    /**
     * Port 0 picks a free port.
     */
    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/share", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /**
     * The URL to set as the system property "stats.report.url".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/share";
    }

    public void stop() {
        server.stop(0);
    }
}
