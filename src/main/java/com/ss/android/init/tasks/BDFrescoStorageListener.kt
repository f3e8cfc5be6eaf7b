package com.ss.android.init.tasks

import storage.StorageManager
import storageinfo.WriteInfo
import storagemonitor.Manager

/**
 * Forwards both write outcomes unchanged, looking up Manager's write listener on every call.
 */
class BDFrescoStorageListener : StorageManager.Listener {

    override fun onWriteException(info: WriteInfo?) {
        Manager.getInstance().getWriteListener().onWriteException(info)

    }

    override fun onWriteSuccess(info: WriteInfo?) {
        Manager.getInstance().getWriteListener().onWriteSuccess(info)
    }

}
