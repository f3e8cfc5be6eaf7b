/*
 * Registers AccountSecConfigImpl for IAccountSecConfig: collectService adds the interface-to-class
 * name mapping, and newInstance constructs a new implementation on each call.
 */
package com.bytedance.mpaas.account;

import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.Map;

public class IAccountSecConfig__ServiceProxy implements IServiceProxy<IAccountSecConfig> {

    @Override
    public void collectService(Map<String, String> instance) {
        instance.put("com.bytedance.mpaas.account.IAccountSecConfig", "com.bytedance.mpaas.account.AccountSecConfigImpl");
    }

    @Override
    public IAccountSecConfig newInstance() {
        return new AccountSecConfigImpl();
    }

}
