package d.b.a;

import android.content.Context;

import com.bumptech.glide.RequestManager;

/**
 * Stands in for Glide's entry point under its obfuscated name: b(context) is Glide.with(context).
 */
public class b_2 {

    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }
}
