/*
 * Subclasses supply the layout through getMainViewResId and call loadFragment after onCreate to
 * fill the container. The fragment is looked up by tag before a new one is made. So a recreated
 * activity reuses the fragment the system restored instead of adding a second one.
 */
package com.dorsario.lock.tslui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dorsario.lock.tslui.R;

/**
 * Activity that shows the layout of getMainViewResId() and hosts one fragment in its
 * R.id.tsl_fragment_container, tagged with getDefaultFragmentTag().
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected String mActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.tsl_fragment_container before loadFragment runs, or adding
        // the fragment fails.
        setContentView(getMainViewResId());
    }

    protected abstract int getMainViewResId();

    protected String getDefaultFragmentTag() {
        // The class name makes the tag differ for each activity subclass; lookup and add must use
        // the same tag.
        return getClass().getName();
    }

    /**
     * Returns the fragment already restored under the default tag, or instantiates fragCls and adds
     * it. The transaction is committed, not executed, so the caller can still set arguments.
     */
    protected Fragment loadFragment(Class<? extends Fragment> fragCls) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(getDefaultFragmentTag());
        if (fragment == null) {
            // Fragment.instantiate needs a public no-argument constructor on fragCls.
            fragment = Fragment.instantiate(this, fragCls.getName());
            fm.beginTransaction()
                    .add(R.id.tsl_fragment_container, fragment, getDefaultFragmentTag())
                    .commit();
        }
        return fragment;
    }
}
