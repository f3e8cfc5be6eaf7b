package com.android.ttcjpaysdk.base.framework;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CJPayAlipaySignReturnActivityTest {
    @Test
    public void finishesOnCreateAndStopsCleanly() {
        ActivityController<CJPayAlipaySignReturnActivity> controller =
                Robolectric.buildActivity(CJPayAlipaySignReturnActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.start().stop().destroy();
    }
}
