package com.bytedance.ruler.debug.ui.mock;

import android.view.View;
import android.widget.Switch;

public final class DbSwitchListener implements View.OnClickListener {
    private final Switch dbSwitch;

    public DbSwitchListener(Switch dbSwitch) {
        this.dbSwitch = dbSwitch;
    }

    @Override
    public void onClick(View v) {
        DebugDbSettings.setEnabled(dbSwitch.isChecked());
    }
}
