package com.bd.mpaas.base;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.mpaas.app.AppContextHolder;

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
}
