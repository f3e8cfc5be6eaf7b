package com.ss.android.init.tasks;

import com.bytedance.accountsec.AccountSecInitializer;
import com.bytedance.common.utility.Logger;
import com.bytedance.lego.init.InitTask;
import com.bytedance.mpaas.account.IAccountSecConfig;
import com.bytedance.mpaas.account.InitAccountSecHook;
import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.mpaas.hook.HookRegistry;
import com.bytedance.news.common.service.manager.ServiceManager;

/** Starts the account-security SDK with the licence of IAccountSecConfig, around its hook. */
public class AccountSecInitTask extends InitTask {
    @Override
    public void run() {
        Logger.info("mPaaSInit", "begin AccountSecInitTask");
        IAccountSecConfig config = ServiceManager.getService(IAccountSecConfig.class);
        AccountSecInitializer.Builder builder = new AccountSecInitializer.Builder(AppContextHolder.getContext())
                .setLicense(config == null ? null : config.getLicense());
        InitAccountSecHook hook = ServiceManager.getService(InitAccountSecHook.class);
        if (hook != null) {
            hook.before(builder);
        }
        if (hook == null || !hook.hook()) {
            AccountSecInitializer.init(builder);
        }
        if (hook != null) {
            hook.after();
            HookRegistry.unregister(InitAccountSecHook.class.getName());
        }
        Logger.info("mPaaSInit", "end AccountSecInitTask");
    }
}
