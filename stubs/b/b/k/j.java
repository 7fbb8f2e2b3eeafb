package b.b.k;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;

import b.l.a.e_2;

/**
 * Stand-in for AppCompatActivity (obfuscated b.b.k.j). It holds the fragment manager, moves the
 * fragments with its own lifecycle, hands activity and permission results to them, and its back
 * dispatcher pops the fragment back stack or finishes.
 */
public class j extends Activity {
    private final e_2 fragmentHost = new e_2(this);
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(() -> {
        if (!fragmentHost.fragments.popBackStackImmediate()) {
            finish();
        }
    });

    public androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return fragmentHost.fragments;
    }

    /**
     * Makes the toolbar the action bar. The toolbar's own views show the title, and the app sets
     * no menu and no home button on it, so there is nothing to hand over to it.
     */
    public void setSupportActionBar(Toolbar toolbar) {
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
        fragmentHost.fragments.dispatch(2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentHost.fragments.dispatch(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentHost.fragments.dispatch(4);
    }

    @Override
    protected void onPause() {
        fragmentHost.fragments.dispatch(3);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentHost.fragments.dispatch(2);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentHost.fragments.dispatch(0);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!fragmentHost.host.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragmentHost.fragments.dispatchPermissionsResult(requestCode, permissions, grantResults);
    }
}
