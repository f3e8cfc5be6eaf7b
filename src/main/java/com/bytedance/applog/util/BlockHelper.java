/*
 * Lets threads stall in 100 ms sleeps while a shared volatile flag is raised: beginBlock sets the
 * flag and zeroes the tick count, tryBlock loops pollBlock until the flag falls or the thread is
 * interrupted, and endBlock clears both.
 */
package com.bytedance.applog.util;

public class BlockHelper {
    public static volatile boolean blocking;
    public static volatile int blockTicks;

    // Sleeps 100 ms per call while blocking; stops blocking after 100 ticks.
    public static void pollBlock() {
        if (blocking) {
            try {
                if (blockTicks < 100) {
                    Thread.sleep(100);
                } else {
                    blocking = false;
                }
                blockTicks += 1;
            } catch (InterruptedException e) {
                // Restoring the interrupt flag ends the tryBlock loop, whose condition checks it.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } else {
            blockTicks = 0;
        }
    }

    public static void beginBlock() {
        blocking = true;
        blockTicks = 0;
    }

    public static void endBlock() {
        blocking = false;
        blockTicks = 0;
    }

    public static void tryBlock() {
        while (blocking && !Thread.currentThread().isInterrupted()) {
            pollBlock();
        }
    }
}
