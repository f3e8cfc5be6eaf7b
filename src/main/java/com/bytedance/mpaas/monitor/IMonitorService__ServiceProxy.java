/*
 * Registers MonitorService as the implementation of IMonitorService. collectService maps the
 * interface's fully qualified name to the implementation's name, and newInstance builds a new
 * MonitorService on each call.
 */
package com.bytedance.mpaas.monitor;

import com.bytedance.mpaas.commonmonitor.MonitorService;
import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.Map;

public class IMonitorService__ServiceProxy implements IServiceProxy<IMonitorService> {
  @Override
  public void collectService(Map<String, String> collector) {
    // Both strings must match the real class names, so moving or renaming either class needs this
    // entry updated.
    collector.put("com.bytedance.mpaas.monitor.IMonitorService",
        "com.bytedance.mpaas.commonmonitor.MonitorService");
  }

  @Override
  public IMonitorService newInstance() {
    return new MonitorService();
  }
}
