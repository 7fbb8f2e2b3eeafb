package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stands in for androidx.fragment.app.DialogFragment: a fragment without a container
 * whose dialog is made on create, shown on start and dismissed with the fragment.
 */
public class DialogFragment extends Fragment {
    public int mTheme;
    public Dialog mDialog;
    public boolean mViewDestroyed;
    private boolean dismissed;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), mTheme);
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(0, this, tag).commit();
    }

    /** Closes the dialog and removes the fragment. */
    public void dismissInternal(boolean allowStateLoss, boolean fromOnDismiss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mFragmentManager != null) {
            new BackStackRecord(mFragmentManager).remove(this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is made here in onCreate, while AndroidX makes it later, when the fragment's
        // layout inflater is first asked for.
        mDialog = onCreateDialog(savedInstanceState);
        if (mDialog != null) {
            mDialog.setOnDismissListener(dialog -> {
                if (!mViewDestroyed) {
                    dismissInternal(true, true);
                }
            });
        }
    }

    @Override
    public void onStart() {
        mCalled = true;
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        mCalled = true;
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
