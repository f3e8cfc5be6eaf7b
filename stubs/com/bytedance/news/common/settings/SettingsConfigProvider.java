package com.bytedance.news.common.settings;

import com.bytedance.news.common.service.manager.IService;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public interface SettingsConfigProvider extends IService {
    SettingsConfig getConfig();

    LazyConfig getLazyConfig();
}
