/*
 * A base activity that records whether it has been destroyed. It gives subclasses shared fields
 * for a back button and a guard against creating a second hotspot, and its Navigator closes the
 * activity it belongs to.
 */
package app.ui.activities;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. onPause is public so that screens can also serve the view interfaces
 * that name it; destroyed turns true once onDestroy has run.
 */
public class HostWindow extends AppCompatActivity {
    public final Navigator hostNavigator = new Navigator();
    public boolean destroyed;
    /**
     * While true, a screen ignores further requests to create its hotspot.
     */
    public boolean isCreating;
    public ImageView backButton;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // This is set before super, so code that checks destroyed during teardown already sees
        // true.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Leaves the screen.
     */
    public class Navigator {
        public void finishWindow() {
            // Navigator is an inner class, so this call finishes the enclosing activity.
            finish();
        }
    }
}
