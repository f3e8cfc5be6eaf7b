package com.bd.mpaas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.mpaas.app.AppInfo;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.commonmonitor.MonitorService;
import com.bytedance.mpaas.monitor.IMonitorService;
import com.bytedance.news.common.service.manager.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiddlewareApplicationTest {
    @Test
    public void startFillsContextHolder() {
        MiddlewareApplication app = (MiddlewareApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AppContextHolder.getContext());
        assertSame(app, MiddlewareApplication.getContextRef().get());
    }

    @Test
    public void startRunsEveryTaskOnceInOrder() {
        MiddlewareApplication app = (MiddlewareApplication) RuntimeEnvironment.getApplication();
        assertEquals(MiddlewareApplication.TASKS, app.getRanTasks());
    }

    @Test
    public void servicesAnswerFromRegistryAndProxies() {
        assertSame(AppInfo.getInstatnce(), ServiceManager.getService(AppInfoProvider.class));
        IMonitorService monitor = ServiceManager.getService(IMonitorService.class);
        assertTrue(monitor instanceof MonitorService);
        assertSame(monitor, ServiceManager.getService(IMonitorService.class));
    }
}
