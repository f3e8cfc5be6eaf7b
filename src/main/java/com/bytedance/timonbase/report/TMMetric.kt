package com.bytedance.timonbase.report

import android.os.SystemClock

object TMMetric {
    /** Measures from its creation, in milliseconds. */
    class TimingCounter {
        private val start = SystemClock.elapsedRealtime()

        fun elapsed(): Long = SystemClock.elapsedRealtime() - start
    }
}
