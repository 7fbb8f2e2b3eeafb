package app.channel.reader.model;

/**
 * The build channel read from the installed package.
 */
public class CacheInfo {
    public String name;
}
