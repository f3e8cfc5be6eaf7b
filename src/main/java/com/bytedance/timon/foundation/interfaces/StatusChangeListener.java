package com.bytedance.timon.foundation.interfaces;

/** Told when the app goes to background (true) or comes to foreground (false). */
public interface StatusChangeListener {
    void onChange(boolean isBackground);
}
