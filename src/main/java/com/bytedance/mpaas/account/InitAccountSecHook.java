/*
 * Service contract that lets an implementation edit the AccountSecInitializer builder before
 * initialization and respond afterward.
 */
package com.bytedance.mpaas.account;

import com.bytedance.accountsec.AccountSecInitializer;

import com.bytedance.news.common.service.manager.IService;

public interface InitAccountSecHook extends IService {

    boolean hook();

    void before(AccountSecInitializer.Builder builder);

    void after();

}
