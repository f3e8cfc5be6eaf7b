package com.bytedance.timon.ruler.adapter.impl

/** The rule sources the basic-mode pipeline validates against, when a host names its own. */
interface IRulerHardCodeValidatorService {
    val guardSource: String?

    val fuseSource: String?
}
