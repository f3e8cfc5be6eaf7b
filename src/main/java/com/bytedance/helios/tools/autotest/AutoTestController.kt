package com.bytedance.helios.tools.autotest

/**
 * The running auto-test task, as the test platform sets it through ShootsReceiver: start names
 * the task and its case, stop ends the case, clean forgets both.
 */
object AutoTestController {
    var taskId: String = ""
        private set
    var caseName: String = ""
        private set

    @JvmStatic
    @Synchronized
    fun start(taskId: String?, caseName: String?) {
        this.taskId = taskId ?: ""
        this.caseName = caseName ?: ""
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        caseName = ""
    }

    @JvmStatic
    @Synchronized
    fun clean() {
        taskId = ""
        caseName = ""
    }
}
