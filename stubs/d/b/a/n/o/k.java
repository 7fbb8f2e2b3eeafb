package d.b.a.n.o;

/**
 * Stands in for Glide's DiskCacheStrategy (obfuscated name); c is the strategy the callers pick.
 * The stand-in caches nothing on disk.
 */
public class k {
    public static final k c = new k();
}
