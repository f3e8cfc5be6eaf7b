/*
 * Collects blocks that add systems to the sensitive-API pipeline and the async report pipeline,
 * and runs them once execute() is called. Blocks queued before execute() run in the order they
 * were added. After execute(), each new block runs immediately on the caller's thread.
 */
package com.bytedance.timon_monitor_impl

import com.bytedance.timon_monitor_api.IMonitorBusinessService
import com.bytedance.timon_monitor_impl.pipeline.AsyncReportPipeline
import com.bytedance.timon_monitor_impl.pipeline.SensitiveApiPipeline
import com.bytedance.timonbase.pipeline.TimonPipeline
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl
class MonitorBusinessServiceImpl : IMonitorBusinessService {

    /**
     * Queued blocks for SensitiveApiPipeline. This list's monitor also guards the executed flag.
     */
    private val pipelineAppendTasks = ArrayList<((TimonPipeline) -> Unit)?>()

    /**
     * Queued blocks for AsyncReportPipeline, guarded by this list's own monitor.
     */
    private val reportAppendTasks = ArrayList<((TimonPipeline) -> Unit)?>()

    override fun businessName(): String {
        return "monitor"
    }

    /** Set by the first execute(); a block added after it runs at once. */
    @Volatile
    private var executed = false

    /**
     * A block added before execute() waits for it; one added after runs at once. Each block runs
     * at most once.
     */
    override fun addPipelineSystem(block: (TimonPipeline) -> Unit) {
        synchronized(pipelineAppendTasks) {
            if (executed) block(SensitiveApiPipeline) else pipelineAppendTasks.add(block)
        }
    }

    override fun addReportPipelineSystem(block: (TimonPipeline) -> Unit) {
        // Reads executed, which is set while the other list's lock is held. A report block added
        // after the sensitive queue drains but before the report queue drains therefore runs at
        // once, ahead of the queued report blocks.
        synchronized(reportAppendTasks) {
            if (executed) block(AsyncReportPipeline) else reportAppendTasks.add(block)
        }
    }

    override fun execute() {
        synchronized(pipelineAppendTasks) {
            pipelineAppendTasks.forEach {
                // Null entries are skipped by the safe call.
                it?.invoke(SensitiveApiPipeline)
            }
            // Clearing drops the references, so a second execute() does not rerun the blocks.
            pipelineAppendTasks.clear()
            executed = true
        }
        synchronized(reportAppendTasks) {
            reportAppendTasks.forEach {
                it?.invoke(AsyncReportPipeline)
            }
            reportAppendTasks.clear()
        }
    }

    companion object {
        @Volatile
        private var singletonServiceImplInstanceOfSPI: MonitorBusinessServiceImpl? = null

        @JvmStatic
        fun createNewServiceImplInstanceForSPI(): MonitorBusinessServiceImpl {
            // Double-checked locking on the volatile field yields one shared instance.
            if (singletonServiceImplInstanceOfSPI == null) {
                synchronized(MonitorBusinessServiceImpl::class.java) {
                    if (singletonServiceImplInstanceOfSPI == null) {
                        singletonServiceImplInstanceOfSPI = MonitorBusinessServiceImpl()
                    }
                }
            }
            return singletonServiceImplInstanceOfSPI!!
        }
    }
}
