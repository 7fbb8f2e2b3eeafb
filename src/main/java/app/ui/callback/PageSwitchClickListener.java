/*
 * Click listener that moves the welcome guide's ViewPager to the page index fixed when the
 * listener was built.
 */
package app.ui.callback;

import android.view.View;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.WelcomGuideActivity;

public class PageSwitchClickListener implements View.OnClickListener {
    public final WelcomGuideActivity activity;
    public final int position;

    public PageSwitchClickListener(WelcomGuideActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(position);
    }
}
