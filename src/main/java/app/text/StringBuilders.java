/*
 * Small helpers that start a StringBuilder or append to one and return the text. A null String
 * argument that gets appended comes out as "null".
 */
package app.text;

/**
 * StringBuilder 拼接工具
 */
public class StringBuilders {

    public static StringBuilder of(String text) {
        // A null text throws NullPointerException, because the constructor reads its length.
        return new StringBuilder(text);
    }

    /**
     * A builder holding first followed by second, ready for more appends.
     */
    public static StringBuilder concat(String first, String second) {
        // The result stays open for more appends. For example, ("a", "b") gives a builder holding
        // "ab".
        return new StringBuilder(first).append(second);
    }

    /**
     * Appends text and returns the whole string.
     */
    public static String append(StringBuilder builder, String text) {
        // The builder itself is changed, so later appends keep building on this text.
        return builder.append(text).toString();
    }

    /**
     * Appends separator and name and returns the whole path, e.g. ("Sender/FileShare", "/", "a.jpg")
     * gives "Sender/FileShare/a.jpg".
     */
    public static String appendPath(StringBuilder builder, String separator, String name) {
        // The caller's builder keeps the full path, so a second call appends after "a.jpg".
        return builder.append(separator).append(name).toString();
    }
}
