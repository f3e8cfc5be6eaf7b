package com.bytedance.timon.pipeline

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.reflect.KClass

/**
 * The data a pipeline run carries: one component per class, guarded by [lock].
 */
class TimonEntity {
    val lock = ReentrantReadWriteLock()

    val components: MutableMap<KClass<*>, Any> = LinkedHashMap()

    fun assignComponent(component: Any) {
        lock.write { components[component::class] = component }
    }

    inline fun <reified T : Any> getComponentOrNull(): T? = lock.read { components[T::class] as? T }

    inline fun <reified T : Any> getComponent(): T = getComponentOrNull<T>()!!

    inline fun <reified T : Any> get(): T = getComponent<T>()

    companion object {
        @JvmStatic
        fun obtain(): TimonEntity = TimonEntity()
    }
}
