/*
 * Init task that only calls HookRegistry.upload() when the task runs.
 */
package com.ss.android.init.tasks;

import com.bytedance.mpaas.hook.HookRegistry;

import com.bytedance.lego.init.InitTask;

public class ModuleHookUploadTask extends InitTask {
    @Override
    public void run() {
        HookRegistry.upload();
    }
}
