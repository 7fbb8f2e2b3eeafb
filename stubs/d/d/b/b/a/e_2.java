package d.d.b.b.a;

/**
 * Plain stand-in for Google Mobile Ads' AdRequest (obfuscated name); a_2 is its builder. A request
 * carries nothing, because no ad ever loads.
 */
public class e_2 {

    public static class a_2 {

        public e_2 a() {
            return new e_2();
        }
    }
}
