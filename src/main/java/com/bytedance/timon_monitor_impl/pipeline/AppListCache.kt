package com.bytedance.timon_monitor_impl.pipeline

import android.content.pm.PackageInfo
import java.util.ArrayList

/**
 * Process-wide singleton; each list is filled under this object's lock while it is still empty.
 */
internal object AppListCache {

    internal var pmListCache: List<String> = emptyList()

    internal var packageInfoCache: List<PackageInfo> = ArrayList()
}
