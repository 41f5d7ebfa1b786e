/*
 * Inflates the fixed fragment_system_message layout and holds no data or state.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;

/**
 * 系统消息。The server offers no system-message query (Api has only the order messages), so this
 * tab shows that there are none.
 */
public class SystemMessageFragment extends BaseFragment {

    /**
     * Kept public and without arguments so the system can recreate the fragment.
     */
    public SystemMessageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager attaches the view to the container.
        return inflater.inflate(R.layout.fragment_system_message, container, false);
    }
}
