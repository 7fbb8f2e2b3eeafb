package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;

/**
 * Stands in for androidx.fragment.app.FragmentActivity and the ComponentActivity under it. It
 * holds the fragment manager, moves the fragments with its own lifecycle, hands activity and
 * permission results to them, and its back dispatcher pops the fragment back stack or finishes.
 */
public class FragmentActivity extends Activity {
    private final HostCallbacks host = new HostCallbacks(this);
    private final FragmentManager fragments = new FragmentManager(host, null);
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(() -> {
        if (!fragments.popBackStackImmediate()) {
            finish();
        }
    });

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments reach the view-created state already in onCreate. AndroidX only creates them
        // here, then makes their views in onStart just before starting them.
        fragments.dispatch(2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(4);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(3);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(2);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(0);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!host.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every added fragment and child gets the result with the code as given, while AndroidX
        // hands it only to the fragment that asked for the permissions.
        fragments.dispatchPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stands in for FragmentActivity.HostCallbacks: the host given to fragments. this$0 is the
     * activity it belongs to.
     */
    public static class HostCallbacks extends FragmentHostCallback {
        public final FragmentActivity this$0;

        public HostCallbacks(FragmentActivity activity) {
            super(activity);
            this.this$0 = activity;
        }
    }
}
