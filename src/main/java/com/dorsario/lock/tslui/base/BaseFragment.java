package com.dorsario.lock.tslui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments hosted by {@link BaseFragmentActivity}.
 */
public class BaseFragment extends Fragment {
}
