package app.explore.ui;

import android.view.View;
import android.widget.RelativeLayout;

import app.fragment.BaseFragment;
import app.share.preview.FlyToViewAnimator;
import com.lorvelio.sender.filetransfer.sharefile.R;

public abstract class BaseFileFragment extends BaseFragment {

    /**
     * Returns null when n() is null, or when root_view or choose_file_count is missing. Adapters
     * receive the result as-is. root_view must be a RelativeLayout, or the cast throws.
     */
    public FlyToViewAnimator createSelectionBar() {
        FlyToViewAnimator flyToViewAnimator = null;
        if (n() != null) {
            RelativeLayout rootLayout = (RelativeLayout) n().findViewById(R.id.root_view);
            View fileCountView = n().findViewById(R.id.choose_file_count);
            if (rootLayout != null && fileCountView != null) {
                flyToViewAnimator = new FlyToViewAnimator(rootLayout, fileCountView);
            }
        }
        return flyToViewAnimator;
    }
}
