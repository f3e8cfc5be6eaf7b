package com.ss.android.update;

import com.bytedance.news.common.service.manager.IService;

/** Stand-in for the update SDK's host config service (the update server is not rebuilt). */
public interface IUpdateConfig extends IService {
    UpdateConfig getUpdateConfig();
}
