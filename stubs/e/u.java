package e;

/**
 * Stands in for OkHttp's Request (obfuscated name): a GET of a URL. b_2 is its builder: a(String)
 * sets the URL and a() builds the request.
 */
public class u {
    public final String url;

    public u(String url) {
        this.url = url;
    }

    public static class b_2 {
        private String url;

        public b_2 a(String url) {
            this.url = url;
            return this;
        }

        public u a() {
            return new u(url);
        }
    }
}
