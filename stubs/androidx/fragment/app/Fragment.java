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
 * Stand-in for androidx Fragment, with its obfuscated members. The manager (FragmentManager) drives the
 * lifecycle through the obfuscated names; a(Activity), a(LayoutInflater, ViewGroup, Bundle) and
 * a(View, Bundle) hand on to the real names by default. onPause() is never called here.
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
    public FragmentManager mChildManager;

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
        if (mChildManager == null && mHost != null) {
            mChildManager = new FragmentManager(mHost, this);
            mChildManager.dispatch(mState);
        }
        return mChildManager;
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

    /** The result comes back to a(int, int, Intent). */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.onStartActivityFromFragment(this, intent, requestCode, null);
    }

    /** Attach. */
    public void a(Activity activity) {
        onAttach(activity);
    }

    public void onAttach(Activity activity) {
        mCalled = true;
    }

    /** onCreate. */
    public void b(Bundle savedInstanceState) {
        mCalled = true;
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
        onViewCreated(view, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated. */
    public void a(Bundle savedInstanceState) {
        mCalled = true;
    }

    /** onStart. */
    public void L() {
        mCalled = true;
    }

    /** onResume. */
    public void K() {
        mCalled = true;
    }

    /** onPause. */
    public void J() {
        mCalled = true;
    }

    /** onDestroyView. */
    public void H() {
        mCalled = true;
    }

    /** onDestroy. */
    public void G() {
        mCalled = true;
    }

    /** onDetach. */
    public void I() {
        mCalled = true;
    }

    /** onSaveInstanceState. */
    public void d(Bundle outState) {
    }

    /** setUserVisibleHint: the pager tells whether this page is the current one. */
    public void d(boolean isVisibleToUser) {
    }

    /** onRequestPermissionsResult. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void l() {
    }
}
