package com.ss.android.init.tasks;

import com.bytedance.fresco.ImageConfig;
import com.bytedance.news.common.service.manager.IService;

/** Adjusts the image pipeline's config builder before BDFrescoInitTask builds it. */
public interface BDFrescoInitTaskHook extends IService {
    void before(ImageConfig.Builder builder);

    void after();
}
