package d.a.a.a;

import android.os.RemoteException;

/**
 * Plain stand-in for the Play install-referrer client's base (obfuscated name); a() reads the
 * referrer details once connected.
 */
public abstract class a_2 {

    public abstract d_2 a() throws RemoteException;
}
