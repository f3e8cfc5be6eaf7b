package com.bytedance.applog.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlockHelperTest {
    @Test
    public void blockEndsAtItsCapOrOnEnd() {
        BlockHelper.beginBlock();
        BlockHelper.pollBlock();
        assertTrue(BlockHelper.blocking);
        BlockHelper.blockTicks = 100;
        BlockHelper.tryBlock();
        assertFalse(BlockHelper.blocking);

        BlockHelper.beginBlock();
        BlockHelper.endBlock();
        long start = System.nanoTime();
        BlockHelper.tryBlock();
        assertTrue(System.nanoTime() - start < 50_000_000L);
    }
}
