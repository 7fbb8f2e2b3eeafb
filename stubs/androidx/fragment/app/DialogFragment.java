package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stands in for androidx.fragment.app.DialogFragment: a fragment without a container
 * whose dialog is made on create, shown on start and dismissed with the fragment.
 */
public class DialogFragment extends Fragment {
    /** The dialog theme. */
    public int a0;
    /** The dialog. */
    public Dialog e0;
    /** mViewDestroyed. */
    public boolean f0;
    private boolean dismissed;

    /** onCreateDialog. */
    public Dialog f(Bundle savedInstanceState) {
        return new Dialog(requireContext(), a0);
    }

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(0, this, tag).commit();
    }

    /** dismiss: closes the dialog and removes the fragment. */
    public void a(boolean allowStateLoss, boolean fromOnDismiss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (e0 != null) {
            e0.dismiss();
        }
        if (mFragmentManager != null) {
            new BackStackRecord(mFragmentManager).remove(this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e0 = f(savedInstanceState);
        if (e0 != null) {
            e0.setOnDismissListener(dialog -> {
                if (!f0) {
                    a(true, true);
                }
            });
        }
    }

    @Override
    public void onStart() {
        mCalled = true;
        if (e0 != null) {
            f0 = false;
            e0.show();
        }
    }

    @Override
    public void onDestroyView() {
        mCalled = true;
        if (e0 != null) {
            f0 = true;
            e0.dismiss();
            e0 = null;
        }
    }
}
