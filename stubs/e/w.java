package e;

/**
 * Stands in for OkHttp's Response (obfuscated name); c is the HTTP status code.
 */
public class w {
    public final int c;

    public w(int code) {
        this.c = code;
    }
}
