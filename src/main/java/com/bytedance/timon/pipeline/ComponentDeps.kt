package com.bytedance.timon.pipeline

import kotlin.reflect.KClass

/**
 * The components a system reads: a pipeline skips the system while one of [required] is not on
 * the entity.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ComponentDeps(
    val required: Array<KClass<*>> = [],
    val optional: Array<KClass<*>> = []
)
