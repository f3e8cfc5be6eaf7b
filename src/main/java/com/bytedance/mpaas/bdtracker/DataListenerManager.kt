package com.bytedance.mpaas.bdtracker

import com.bytedance.mpaas.applog.DataListener
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the DataListeners of BdtrackerService; a listener may unregister itself while notified. */
class DataListenerManager {
    private val listeners = CopyOnWriteArrayList<DataListener>()

    fun register(listener: DataListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: DataListener) {
        listeners.remove(listener)
    }

    /** Calls [action] for each listener; a listener for which it returns true is removed. */
    fun notifyListeners(action: (DataListener) -> Boolean) {
        for (listener in listeners) {
            if (action(listener)) {
                listeners.remove(listener)
            }
        }
    }
}
