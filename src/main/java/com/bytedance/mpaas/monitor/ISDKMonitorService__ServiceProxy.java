/*
 * Registers SDKMonitorService as the implementation of ISDKMonitorService. collectService records
 * the two fully qualified class names as strings, and newInstance builds a new SDKMonitorService
 * on each call.
 */
package com.bytedance.mpaas.monitor;

import com.bytedance.mpaas.commonmonitor.SDKMonitorService;
import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.Map;

public class ISDKMonitorService__ServiceProxy implements IServiceProxy<ISDKMonitorService> {
  @Override
  public void collectService(Map<String, String> collector) {
    collector.put("com.bytedance.mpaas.monitor.ISDKMonitorService",
        "com.bytedance.mpaas.commonmonitor.SDKMonitorService");
  }

  @Override
  public ISDKMonitorService newInstance() {
    return new SDKMonitorService();
  }
}
