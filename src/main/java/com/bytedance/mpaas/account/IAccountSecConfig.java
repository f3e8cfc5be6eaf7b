/*
 * Service contract, resolved through IService, that supplies a license string for account
 * security.
 */
package com.bytedance.mpaas.account;

import com.bytedance.news.common.service.manager.IService;

public interface IAccountSecConfig extends IService {

    String getLicense();
}
