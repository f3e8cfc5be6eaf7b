/*
 * Keeps a list of ITestNotify observers and pushes result maps to each, in registration order, on
 * the caller's thread; a single key and value is first wrapped in a new one-entry map. The Context
 * is optional and can be replaced later through updateContext.
 */
package com.bytedance.privtrust.base_component.base;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

public class TestModuleBase {
    public Context mContext = null;
    private LinkedList<ITestNotify> listObserver;

    public TestModuleBase() {
        listObserver = new LinkedList<ITestNotify>();
    }

    public TestModuleBase(Context context) {
        mContext = context;
        listObserver = new LinkedList<ITestNotify>();
    }

    public void notifyObservers(String key, Object object) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(key, object);
        notifyObservers(dataMap);
    }

    public synchronized void notifyObservers(HashMap<String, Object> dataMap) {
        for (ITestNotify observer : listObserver) {
            observer.testNotify(dataMap);
        }
    }

    public void registerTestObserver(ITestNotify observer) {
        listObserver.add(observer);
    }

    public void updateContext(Context mContext) {
        this.mContext = mContext;
    }
}
