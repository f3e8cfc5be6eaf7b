package com.ss.android.fastconfig;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/** The lab fragment's web view client; it acts for the fragment's current activity. */
final class FastConfigWebViewClient extends WebViewProxyClient {
    private final Fragment fragment;

    FastConfigWebViewClient(Fragment fragment) {
        super(null);
        this.fragment = fragment;
    }

    @Override
    Activity activity() {
        return fragment.getActivity();
    }
}
