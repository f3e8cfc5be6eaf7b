package com.ss.android.init.tasks;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.AppLogInitConfig;
import com.bytedance.common.utility.Logger;
import com.bytedance.lego.init.InitTask;
import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.hook.HookRegistry;
import com.bytedance.news.common.service.manager.ServiceManager;

/** Starts the event-log SDK with the app's aid and channel, after its hook has set the URIs. */
public class BdtrackerInitTask extends InitTask {
    @Override
    public void run() {
        Logger.info("mPaaSInit", "begin BdtrackerInitTask");
        AppInfoProvider appInfo = ServiceManager.getService(AppInfoProvider.class);
        AppLogInitConfig config = new AppLogInitConfig(appInfo.getAid(), appInfo.getChannel());
        BdtrackerInitTaskHook hook = ServiceManager.getService(BdtrackerInitTaskHook.class);
        if (hook != null) {
            hook.before(config);
        }
        AppLog.init(AppContextHolder.getContext(), config);
        if (hook != null) {
            hook.after();
            HookRegistry.unregister(BdtrackerInitTaskHook.class.getName());
        }
        Logger.info("mPaaSInit", "end BdtrackerInitTask");
    }
}
