/*
 * Passes on a click only if more than intervalMillis, 2000 by default, has passed since the last
 * click it passed on.
 */
package app.ui.click;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    public long intervalMillis = 2000;
    public long lastClickTime;

    public abstract void onSafeClick();

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes. The time is recorded only
        // for accepted clicks and only after onSafeClick returns.
        if (currentTimeMillis - lastClickTime > intervalMillis) {
            onSafeClick();
            lastClickTime = currentTimeMillis;
        }
    }
}
