package com.ss.android.init.tasks;

import com.bytedance.news.common.service.manager.IService;

/** Optional override of a start-up task: hook() returning true replaces the task's own init. */
public interface NpthInitTaskHook extends IService {
    void before();

    boolean hook();

    void after();
}
