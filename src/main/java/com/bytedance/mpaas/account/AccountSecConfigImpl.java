package com.bytedance.mpaas.account;

/** The account-security config: no licence is shipped, so the licence is empty. */
public class AccountSecConfigImpl implements IAccountSecConfig {
    @Override
    public String getLicense() {
        return "";
    }
}
