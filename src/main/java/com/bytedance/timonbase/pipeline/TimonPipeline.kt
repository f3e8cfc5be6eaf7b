package com.bytedance.timonbase.pipeline

import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.read

/**
 * A tree of systems, itself a system. A system hangs under the system named as its parent (the
 * root "pipeline_root" when none is named); a stage runs a system's children only when the system
 * returned true, and skips a system whose required components are not on the entity.
 */
open class TimonPipeline(private val name: String) : TimonSystem {

    private val children = LinkedHashMap<String, MutableList<TimonSystem>>()

    @Volatile
    private var initialed = false

    override fun name(): String = name

    @Synchronized
    fun addSystem(system: TimonSystem, parentName: String? = null) {
        children.getOrPut(parentName ?: ROOT) { mutableListOf() }.add(system)
    }

    fun isInitialed(): Boolean = initialed

    fun markInitialed() {
        initialed = true
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        traverseSystem(ROOT) { if (hasDeps(it, entity)) it.preInvoke(entity) else false }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        traverseSystem(ROOT) { if (hasDeps(it, entity)) it.postInvoke(entity) else false }
        return true
    }

    protected fun traverseSystem(root: String, block: (TimonSystem) -> Boolean) {
        val systems = synchronized(this) { children[root]?.toList() } ?: return
        systems.forEach {
            if (block(it)) {
                traverseSystem(it.name(), block)
            }
        }
    }

    private fun hasDeps(system: TimonSystem, entity: TimonEntity): Boolean {
        val deps = system.javaClass.getAnnotation(ComponentDeps::class.java) ?: return true
        return entity.lock.read { deps.required.all { entity.components.containsKey(it) } }
    }

    companion object {
        const val ROOT = "pipeline_root"
    }
}
