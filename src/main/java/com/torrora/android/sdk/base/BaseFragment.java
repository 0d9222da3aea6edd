package com.torrora.android.sdk.base;

import androidx.fragment.app.Fragment;

/** A page of the SDK's screens; the host's back key goes to onBackPressed while isBackEnabled. */
public class BaseFragment extends Fragment {
    public boolean onBackPressed() {
        // Returning false leaves the back key to the activity's default.
        return false;
    }

    /**
     * Returning false hands the back key straight to the activity, bypassing onBackPressed.
     */
    public boolean isBackEnabled() {
        return true;
    }
}
