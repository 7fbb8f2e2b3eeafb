package d.a.a.a;

import android.os.Bundle;

/**
 * Plain stand-in for the Play install-referrer details (obfuscated name); a holds them, e.g. under
 * "install_referrer". The stand-in client never connects, so none are made.
 */
public class d_2 {
    public Bundle a;
}
