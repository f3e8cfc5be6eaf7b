package com.bytedance.lego.init;

/**
 * Stand-in for the start-up framework's task base (imported as task.BaseTask, scheduler.Task,
 * startup.InitTask and a mangled name). The Application creates each task and calls run() once.
 */
public abstract class InitTask implements Runnable {
    @Override
    public abstract void run();
}
