package com.bytedance.ruler.debug.ui.hybrid;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    private final MiniGameAndAppBridgeCheckTestFragment fragment;

    public ConfirmClickListener(MiniGameAndAppBridgeCheckTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MiniGameAndAppBridgeCheckTestFragment.confirm(fragment);
    }
}
