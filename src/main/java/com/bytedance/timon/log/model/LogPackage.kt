package com.bytedance.timon.log.model

/** One unit of log output that a log Formatter turns into text. */
open class LogPackage
