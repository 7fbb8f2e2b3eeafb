package d.d.b.b.a.q;

/**
 * Plain stand-in for Google Mobile Ads' VideoController.VideoLifecycleCallbacks (obfuscated name);
 * a() is the video ending. No ad video ever plays here.
 */
public abstract class a_2 {

    public void a() {
    }
}
