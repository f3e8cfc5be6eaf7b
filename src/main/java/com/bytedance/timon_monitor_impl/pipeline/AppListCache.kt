package com.bytedance.timon_monitor_impl.pipeline

import android.content.pm.PackageInfo
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide singleton; each cached list sits beside its own AtomicBoolean flag.
 */
internal object AppListCache {

    internal var pmListCache: List<String> = emptyList()
    internal val pmCalled = AtomicBoolean(false)

    internal var packageInfoCache: List<PackageInfo> = ArrayList()
    internal val called = AtomicBoolean(false)
}
