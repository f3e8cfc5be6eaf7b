package com.bytedance.timon.permission_keeper

import androidx.annotation.IntDef

/** A scene's permission status: 0 granted, -1 denied. */
@IntDef(0, -1)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
annotation class PermissionStatus
