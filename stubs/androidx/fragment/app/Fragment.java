package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for androidx.fragment.app.Fragment. Its FragmentManager drives the lifecycle; pause
 * keeps its short name J(), and onPause() is never called here.
 */
public class Fragment {
    /** Set by overridden lifecycle methods; never checked. */
    public boolean mCalled;
    /** The manager the fragment is added to. */
    public FragmentManager mFragmentManager;
    /** The host, set while the fragment is attached. */
    public FragmentHostCallback mHost;
    public boolean mHasMenu, mHidden;

    // State kept for the manager.
    public View mView;
    public int mContainerId;
    public String mTag;
    public int mState;
    public boolean mAdded;
    public FragmentManager mChildFragmentManager;

    public Fragment() {
    }

    /** The host activity, or null when detached. */
    public Context getContext() {
        return mHost == null ? null : mHost.activity;
    }

    public Activity getActivity() {
        return mHost == null ? null : mHost.activity;
    }

    public Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public Resources getResources() {
        return requireContext().getResources();
    }

    /** The manager for fragments inside this one; null when detached. */
    public FragmentManager getChildFragmentManager() {
        // A detached fragment gets null here, while AndroidX throws IllegalStateException because
        // the fragment has not been attached.
        if (mChildFragmentManager == null && mHost != null) {
            mChildFragmentManager = new FragmentManager(mHost, this);
            mChildFragmentManager.dispatch(mState);
        }
        return mChildFragmentManager;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    public View getView() {
        return mView;
    }

    /** The result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.onStartActivityFromFragment(this, intent, requestCode, null);
    }

    public void onAttach(Activity activity) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    /**
     * onPause, under a short name: the app's fragments have an onPause() of their own for
     * their view callbacks, which the lifecycle must not call.
     */
    public void J() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The pager tells whether this page is the current one. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void l() {
    }
}
