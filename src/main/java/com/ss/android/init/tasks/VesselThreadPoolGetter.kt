/*
 * Adapts a single ExecutorService to Vessel's thread pool interface. CPU, IO and serial requests
 * all return that same pool, so this class adds no separate serial ordering.
 */
package com.ss.android.init.tasks

import com.bytedance.flutter.vessel.VesselManager

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class VesselThreadPoolGetter(pool: ExecutorService) : VesselManager.IThreadPoolGetter {
    private val pool: ExecutorService = pool
    override fun getCpuThreadPool(): Executor {
        return pool
    }

    override fun getIOThreadPool(): Executor {
        return pool
    }

    override fun getSerialThreadPool(): Executor {
        return pool
    }
}
