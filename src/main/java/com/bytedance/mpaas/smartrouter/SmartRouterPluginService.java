/*
 * Router plugin service contract: initPlugins supplies a list of plugins, and loadPlugin loads one
 * plugin.
 */
package com.bytedance.mpaas.smartrouter;

import com.bytedance.news.common.service.manager.IService;

import com.bytedance.router.RouterPlugin;

import java.util.List;

public interface SmartRouterPluginService extends IService {
  List<RouterPlugin> initPlugins();

  void loadPlugin(RouterPlugin plugin);
}
