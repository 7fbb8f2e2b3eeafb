package e;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for OkHttp's call (obfuscated name): a() performs the request's GET with
 * HttpURLConnection, reads the body to its end and returns the status code. A bad URL or a failed
 * connection throws IOException.
 */
public class t {
    public final r client;
    public final u request;

    public t(r client, u request) {
        this.client = client;
        this.request = request;
    }

    public w a() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(client.connectTimeoutMillis);
            connection.setReadTimeout(client.readTimeoutMillis);
            int code = connection.getResponseCode();
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                try (InputStream in = body) {
                    in.readAllBytes();
                }
            }
            return new w(code);
        } finally {
            connection.disconnect();
        }
    }
}
