package d.a.a.a;

/**
 * Plain stand-in for the Play install-referrer state listener (obfuscated name); a(int) gets the
 * setup result: 0 connected, 1 service unavailable, 2 feature not supported.
 */
public interface c_2 {
    void a(int responseCode);
}
