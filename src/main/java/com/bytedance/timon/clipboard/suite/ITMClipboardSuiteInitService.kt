package com.bytedance.timon.clipboard.suite

/** The host's setup of the clipboard suite; TimonSdk.init asks for it once. */
interface ITMClipboardSuiteInitService {
    fun makeSureSuiteInit(): Boolean
}
