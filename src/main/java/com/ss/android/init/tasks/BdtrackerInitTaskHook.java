package com.ss.android.init.tasks;

import com.bytedance.applog.AppLogInitConfig;
import com.bytedance.news.common.service.manager.IService;

/** Adjusts the event-log SDK's init config before BdtrackerInitTask starts the SDK. */
public interface BdtrackerInitTaskHook extends IService {
    void before(AppLogInitConfig config);

    void after();
}
