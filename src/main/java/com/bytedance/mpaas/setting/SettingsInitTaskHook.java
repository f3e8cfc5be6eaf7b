/*
 * Service hook that receives the settings config builder and can adjust it through before.
 */
package com.bytedance.mpaas.setting;

import com.bytedance.news.common.service.manager.IService;

import com.bytedance.news.common.settings.SettingsConfig;

public interface SettingsInitTaskHook extends IService {
  void before(SettingsConfig.Builder builder);
}
