package com.bytedance.ruler.debug.ui.hybrid;

import android.view.View;

public final class MiniGameClickListener implements View.OnClickListener {
    private final MiniGameAndAppBridgeCheckTestFragment fragment;

    public MiniGameClickListener(MiniGameAndAppBridgeCheckTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MiniGameAndAppBridgeCheckTestFragment.selectType(fragment, v);
    }
}
