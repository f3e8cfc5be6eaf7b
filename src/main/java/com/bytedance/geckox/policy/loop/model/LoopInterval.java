/*
 * Gson-mapped holder for one integer serialized under "interval", with a no-arg constructor so
 * Gson can build it (interval stays 0 until filled), plus a three-level enum whose value runs from
 * 1 to 3.
 */
package com.bytedance.geckox.policy.loop.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LoopInterval {
    @SerializedName("interval")
    private int interval;

    public LoopInterval() {
    }

    public LoopInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }

    public enum Level2 {
        LEVEL_1(1),
        LEVEL_2(2),
        LEVEL_3(3);
        public int value;

        Level2(int value) {
            this.value = value;
        }
    }
}
