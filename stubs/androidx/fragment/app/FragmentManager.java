package androidx.fragment.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx.fragment.app.FragmentManager. It runs transactions at
 * once, attaches fragment views into their containers and moves its fragments through the
 * lifecycle as the activity, or the parent fragment, moves.
 * States: 0 none, 1 created, 2 view created, 3 started, 4 resumed.
 */
public class FragmentManager {
    final FragmentHostCallback host;
    /** The fragment whose child manager this is; null for the activity's manager. */
    final Fragment parent;
    final List<Fragment> added = new ArrayList<>();
    final List<BackStackRecord> backStack = new ArrayList<>();
    int state;

    public FragmentManager(FragmentHostCallback host, Fragment parent) {
        this.host = host;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    /** The fragment most recently added to the container with this id, or null. */
    public Fragment findFragmentById(int id) {
        for (int n = added.size() - 1; n >= 0; n--) {
            if (added.get(n).mContainerId == id) {
                return added.get(n);
            }
        }
        return null;
    }

    void execute(BackStackRecord record) {
        record.run();
        if (record.addToBackStack) {
            backStack.add(record);
        }
    }

    List<Fragment> fragmentsIn(int containerId) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment fragment : added) {
            if (fragment.mContainerId == containerId) {
                list.add(fragment);
            }
        }
        return list;
    }

    void add(Fragment fragment, int containerId, String tag) {
        // Adding a fragment that is already added is silently ignored, while AndroidX throws
        // IllegalStateException.
        if (added.contains(fragment)) {
            return;
        }
        fragment.mContainerId = containerId;
        if (tag != null) {
            fragment.mTag = tag;
        }
        fragment.mAdded = true;
        added.add(fragment);
        moveTo(fragment, state);
    }

    /** Takes the fragment out; kept, it only loses its view, otherwise it is destroyed. */
    void remove(Fragment fragment, boolean keep) {
        if (!added.remove(fragment)) {
            return;
        }
        fragment.mAdded = false;
        moveTo(fragment, keep ? 1 : 0);
    }

    /** Moves every fragment, and their children, to the new state. */
    public void dispatch(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(added)) {
            moveTo(fragment, newState);
        }
    }

    void moveTo(Fragment f, int target) {
        if (f.mState < 1 && target >= 1) {
            f.mFragmentManager = this;
            f.mHost = host;
            f.onAttach(host.activity);
            f.onCreate((Bundle) null);
            f.mState = 1;
        }
        if (f.mState < 2 && target >= 2) {
            ViewGroup container = f.mContainerId != 0 ? findContainer(f.mContainerId) : null;
            f.mView = f.onCreateView(host.activity.getLayoutInflater(), container, (Bundle) null);
            f.mState = 2;
            if (f.mView != null) {
                // A missing container leaves the view unattached, while AndroidX throws
                // IllegalArgumentException when no view has the fragment's container id.
                if (container != null) {
                    container.addView(f.mView);
                }
                if (f.mChildFragmentManager != null) {
                    f.mChildFragmentManager.dispatch(2);
                }
                f.onViewCreated(f.mView, (Bundle) null);
            }
            f.onActivityCreated((Bundle) null);
        }
        if (f.mState < 3 && target >= 3) {
            f.onStart();
            f.mState = 3;
        }
        if (f.mState < 4 && target >= 4) {
            f.onResume();
            f.mState = 4;
        }
        if (f.mChildFragmentManager != null) {
            f.mChildFragmentManager.dispatch(target);
        }
        if (f.mState > 3 && target <= 3) {
            f.J();
            f.mState = 3;
        }
        if (f.mState > 2 && target <= 2) {
            // No onStop is called on the way down, while AndroidX calls it at this step.
            f.mState = 2;
        }
        if (f.mState > 1 && target <= 1) {
            f.onDestroyView();
            if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.mView.getParent()).removeView(f.mView);
            }
            f.mView = null;
            f.mState = 1;
        }
        if (f.mState > 0 && target <= 0) {
            f.onDestroy();
            f.onDetach();
            f.mChildFragmentManager = null;
            f.mState = 0;
            f.mHost = null;
            f.mFragmentManager = null;
        }
    }

    /**
     * The container with this id: inside the parent fragment's view first, then wherever the
     * parent's manager finds it; the activity's manager looks in the activity, then in the views
     * of its fragments, which need not be attached.
     */
    ViewGroup findContainer(int id) {
        if (parent != null) {
            View view = parent.mView != null ? parent.mView.findViewById(id) : null;
            if (view instanceof ViewGroup) {
                return (ViewGroup) view;
            }
            return parent.mFragmentManager != null ? parent.mFragmentManager.findContainer(id) : null;
        }
        View view = host.activity.findViewById(id);
        for (int n = added.size() - 1; n >= 0 && !(view instanceof ViewGroup); n--) {
            Fragment fragment = added.get(n);
            view = fragment.mView != null ? fragment.mView.findViewById(id) : null;
        }
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    /** Pops the newest back-stack entry, a child manager's first; false if there is none. */
    public boolean popBackStackImmediate() {
        // Every added fragment's child manager is tried, newest first, while AndroidX tries only
        // the primary navigation fragment's child manager.
        for (int n = added.size() - 1; n >= 0; n--) {
            FragmentManager child = added.get(n).mChildFragmentManager;
            if (child != null && child.popBackStackImmediate()) {
                return true;
            }
        }
        if (backStack.isEmpty()) {
            return false;
        }
        backStack.remove(backStack.size() - 1).undo();
        return true;
    }

    /** Hands a permission result to every fragment. */
    public void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (fragment.mChildFragmentManager != null) {
                fragment.mChildFragmentManager.dispatchPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
