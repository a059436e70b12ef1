package com.ss.union.login.sdk.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the pages of the SDK's account screens (issue 5 fills in the sign-in flow).
 */
public abstract class AbsMobileFragment extends Fragment {

    protected void replaceFragment(Fragment fragment) {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().replace(getId(), fragment).commitAllowingStateLoss();
        }
    }
}
