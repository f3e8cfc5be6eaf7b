package com.bytedance.timon.pipeline

/** Marks a class whose instances are put on a [TimonEntity]. */
interface TimonComponent
