package com.ss.android.init.tasks;

import modulehook.ModuleHookReporter;

import task.BaseTask;

/**
 * Uploads the module hook report as a startup task.
 */
public class ModuleHookUploadTask extends BaseTask {
    @Override
    public void run() {
        ModuleHookReporter.upload();
    }
}
