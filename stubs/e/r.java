package e;

/**
 * Stands in for OkHttp's OkHttpClient (obfuscated name): the timeouts its calls (e.t) use.
 */
public class r {
    public int connectTimeoutMillis = 10000;
    public int readTimeoutMillis = 10000;
}
