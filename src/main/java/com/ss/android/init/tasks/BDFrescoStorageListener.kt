/*
 * Relays storage write results from the StorageManager to StorageMonitor's write listener, which
 * is looked up again on every call. Each WriteInfo, which may be null, is passed on unchanged.
 */
package com.ss.android.init.tasks

import com.bytedance.fresco.StorageManager
import com.bytedance.fresco.WriteInfo
import com.bytedance.fresco.StorageMonitor

class BDFrescoStorageListener : StorageManager.Listener {

    override fun onWriteException(info: WriteInfo?) {
        StorageMonitor.getInstance().getWriteListener().onWriteException(info)

    }

    override fun onWriteSuccess(info: WriteInfo?) {
        StorageMonitor.getInstance().getWriteListener().onWriteSuccess(info)
    }

}
