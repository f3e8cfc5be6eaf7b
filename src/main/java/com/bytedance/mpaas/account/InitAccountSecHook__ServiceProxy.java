/*
 * Registers AccountSecHook for InitAccountSecHook: collectService adds the interface-to-class name
 * mapping, and newInstance constructs a new hook on each call.
 */
package com.bytedance.mpaas.account;

import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.Map;

public class InitAccountSecHook__ServiceProxy implements IServiceProxy<InitAccountSecHook> {

    @Override
    public void collectService(Map<String, String> instance) {
        instance.put("com.bytedance.mpaas.account.InitAccountSecHook", "com.bytedance.mpaas.account.AccountSecHook");
    }

    @Override
    public InitAccountSecHook newInstance() {
        return new AccountSecHook();
    }

}
