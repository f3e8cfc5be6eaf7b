/*
 * Service contract with callbacks around, and an optional replacement of, the WebSocket startup.
 */
package com.ss.android.init.tasks;

import com.bytedance.news.common.service.manager.IService;

public interface InitWsTaskHook extends IService {
    void before();
    boolean hook();
    void after();
}
