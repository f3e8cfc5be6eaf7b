package com.ss.android.fastconfig;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/** Closes the lab page: the host handles it like the back key. */
final class CloseClickListener implements View.OnClickListener {
    private final Fragment fragment;

    CloseClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
