package com.bytedance.timon.pipeline

/** Wraps [system] so that only the given stage reaches it; the wrapper's name tells the stage. */
fun only(system: TimonSystem, type: TimonSystem.InvokeType): TimonSystem = when (type) {
    TimonSystem.InvokeType.PRE_INVOKE -> TimonSystem.OnlyPreInvokeSystem("${system.name()}_pre", system)
    TimonSystem.InvokeType.POST_INVOKE -> TimonSystem.OnlyPostInvokeSystem("${system.name()}_post", system)
    TimonSystem.InvokeType.ALL -> system
}
