/*
 * Reports whether the app is in the background and when it went there, and manages status-change
 * listeners.
 */
package com.bytedance.timon.foundation.interfaces;


public interface TimonBackgroundReferee {
    void addStatusChangeListener(StatusChangeListener listener);

    long enterBackgroundTimeStamp();

    boolean isAppBackground();

    void removeStatusChangeListener(StatusChangeListener listener);
}
