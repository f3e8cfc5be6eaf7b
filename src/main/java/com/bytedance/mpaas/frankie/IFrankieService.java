package com.bytedance.mpaas.frankie;

import com.bytedance.news.common.service.manager.IService;

import java.util.List;

/** The hot-patch service; the crash params list its patches when one is registered. */
public interface IFrankieService extends IService {
    List<String> getPatchInfo();
}
