package com.bytedance.ruler.debug.ui.mock;

import android.view.View;
import android.widget.Switch;

public final class MockSwitchListener implements View.OnClickListener {
    public static final MockSwitchListener INSTANCE = new MockSwitchListener();

    private MockSwitchListener() {
    }

    @Override
    public void onClick(View v) {
        MockSettings.setEnabled(((Switch) v).isChecked());
    }
}
