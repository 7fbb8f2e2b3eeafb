package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

/**
 * Stands in for androidx.appcompat.app.AppCompatActivity; the fragments and the back dispatcher
 * are in FragmentActivity.
 */
public class AppCompatActivity extends FragmentActivity {

    /**
     * Makes the toolbar the action bar. The toolbar's own views show the title, and the app sets
     * no menu and no home button on it, so there is nothing to hand over to it.
     */
    public void setSupportActionBar(Toolbar toolbar) {
    }
}
