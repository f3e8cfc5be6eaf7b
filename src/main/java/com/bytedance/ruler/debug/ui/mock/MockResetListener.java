package com.bytedance.ruler.debug.ui.mock;

import android.view.View;

import com.bytedance.ruler.debug.MockParamStore;

public final class MockResetListener implements View.OnClickListener {
    public static final MockResetListener INSTANCE = new MockResetListener();

    private MockResetListener() {
    }

    @Override
    public void onClick(View v) {
        MockParamStore.clear();
    }
}
