package com.bytedance.mpaas.account;

import com.bytedance.accountsec.AccountSecInitializer;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.news.common.service.manager.ServiceManager;

/** Hands the app's aid and channel to the account-security SDK; keeps its own init. */
public class AccountSecHook implements InitAccountSecHook {
    @Override
    public boolean hook() {
        return false;
    }

    @Override
    public void before(AccountSecInitializer.Builder builder) {
        AppInfoProvider appInfo = ServiceManager.getService(AppInfoProvider.class);
        builder.setAid(appInfo.getAid()).setChannel(appInfo.getChannel());
    }

    @Override
    public void after() {
    }
}
