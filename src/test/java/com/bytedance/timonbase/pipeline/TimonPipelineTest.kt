package com.bytedance.timonbase.pipeline

import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon.pipeline.only
import org.junit.Assert.assertEquals
import org.junit.Test

class TimonPipelineTest {
    private val ran = mutableListOf<String>()

    private open inner class Step(private val name: String, private val goOn: Boolean = true) : TimonSystem {
        override fun name() = name
        override fun preInvoke(entity: TimonEntity): Boolean = goOn.also { ran.add("pre:$name") }
        override fun postInvoke(entity: TimonEntity): Boolean = goOn.also { ran.add("post:$name") }
    }

    @ComponentDeps(required = [ApmParams::class])
    private inner class NeedsApm : Step("apm")

    @Test
    fun aSystemRunsAfterItsParentAndOnlyWhenTheParentLetsItThrough() {
        val pipeline = TimonPipeline("test").apply {
            addSystem(Step("a"))
            addSystem(Step("stop", goOn = false), "a")
            addSystem(Step("never"), "stop")
            addSystem(Step("b"), "a")
            addSystem(Step("c"))
        }

        pipeline.preInvoke(TimonEntity.obtain())

        assertEquals(listOf("pre:a", "pre:stop", "pre:b", "pre:c"), ran)
    }

    @Test
    fun aSystemWhoseRequiredComponentIsMissingIsSkippedWithItsChildren() {
        val pipeline = TimonPipeline("test").apply {
            addSystem(NeedsApm())
            addSystem(Step("child"), "apm")
        }

        pipeline.preInvoke(TimonEntity.obtain())
        assertEquals(emptyList<String>(), ran)

        pipeline.preInvoke(TimonEntity.obtain().apply { assignComponent(ApmParams()) })
        assertEquals(listOf("pre:apm", "pre:child"), ran)
    }

    @Test
    fun onlyLetsOneStageReachTheSystem() {
        val pipeline = TimonPipeline("test").apply {
            addSystem(only(Step("x"), TimonSystem.InvokeType.POST_INVOKE))
        }
        val entity = TimonEntity.obtain()

        pipeline.preInvoke(entity)
        pipeline.postInvoke(entity)

        assertEquals(listOf("post:x"), ran)
    }
}
