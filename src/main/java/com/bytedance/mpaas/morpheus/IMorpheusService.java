package com.bytedance.mpaas.morpheus;

import com.bytedance.news.common.service.manager.IService;

import java.util.Map;

/** The plug-in service; the crash params list its plug-in versions when one is registered. */
public interface IMorpheusService extends IService {
    Map<String, Integer> getPluginInfoMap();
}
