package d.a.a.a;

import android.content.Context;
import android.content.ServiceConnection;

import com.android.installreferrer.api.InstallReferrerClient;

/**
 * Plain stand-in for the Play install-referrer client (obfuscated name). There is no Play Store
 * service to bind, so startConnection answers 2 (feature not supported) at once and the client
 * stays unconnected. Fields: a the state (0 disconnected, 3 closed), b_4 the context, c the service
 * and d_4 its connection, both null here.
 */
public class b_2 extends InstallReferrerClient {
    public int a;
    public Context b_4;
    public Object c;
    public ServiceConnection d_4;

    public b_2(Context context) {
        this.b_4 = context.getApplicationContext();
    }

    @Override
    public void startConnection(c_2 listener) {
        listener.a(2);
    }

    @Override
    public d_2 a() {
        throw new IllegalStateException("Install referrer service is not connected");
    }
}
