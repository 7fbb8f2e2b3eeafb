package app.explore.ui;

import android.view.View;
import android.widget.RelativeLayout;

import app.fragment.BaseFragment;
import app.share.preview.FlyToViewAnimator;
import com.lorvelio.sender.filetransfer.sharefile.R;

public abstract class BaseFileFragment extends BaseFragment {

    /**
     * Returns null when getActivity() is null, or when root_view or choose_file_count is missing. Adapters
     * receive the result as-is. root_view must be a RelativeLayout, or the cast throws.
     */
    public FlyToViewAnimator createSelectionBar() {
        FlyToViewAnimator flyToViewAnimator = null;
        if (getActivity() != null) {
            RelativeLayout rootLayout = (RelativeLayout) getActivity().findViewById(R.id.root_view);
            View fileCountView = getActivity().findViewById(R.id.choose_file_count);
            if (rootLayout != null && fileCountView != null) {
                flyToViewAnimator = new FlyToViewAnimator(rootLayout, fileCountView);
            }
        }
        return flyToViewAnimator;
    }
}
