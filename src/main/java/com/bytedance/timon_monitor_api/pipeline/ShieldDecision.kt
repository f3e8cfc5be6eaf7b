package com.bytedance.timon_monitor_api.pipeline

import com.bytedance.timon.pipeline.TimonComponent

/** The shield's decision for one call: block it (serve from cache) and how many calls it shielded. */
data class ShieldDecision(val shouldBlock: Boolean = false, val shieldCount: Int = 0) : TimonComponent
