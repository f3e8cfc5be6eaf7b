package com.bytedance.mpaas.account;

/** The WebSocket task's hook: keeps the task's own enable, init and delayed connect. */
public class InitWsTaskHook implements com.ss.android.init.tasks.InitWsTaskHook {
    @Override
    public void before() {
    }

    @Override
    public boolean hook() {
        return false;
    }

    @Override
    public void after() {
    }
}
