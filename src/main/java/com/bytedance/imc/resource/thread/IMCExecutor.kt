/*
 * Provides one shared thread pool for the library's background work. The pool is sized from the
 * processor count and uses named non-daemon threads from DefaultThreadFactory. Rejected tasks are
 * handed to a fresh cached pool.
 */
package com.bytedance.imc.resource.thread

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object IMCExecutor {

    private const val KEEP_ALIVE_SECONDS = 30L

    private val AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors()

    /**
     * The reported processor count, at least 1, so the pools below scale with the CPUs: 8 CPUs
     * give core 6*2 = 12 and maximum 6*4-1 = 23; up to 3 CPUs give 4 and 7.
     */
    private val CPU_COUNT = Math.max(AVAILABLE_PROCESSORS, 1)

    /**
     * The inner clamp keeps the factor between 2 and 6, so the core size ranges from 4 to 12.
     */
    private val CORE_POOL_SIZE: Int =
        Math.max(2, Math.min(CPU_COUNT - 1, 6)) * 2

    private val MAXIMUM_POOL_SIZE: Int =
        Math.max(2, Math.min(CPU_COUNT - 1, 6)) * 4 - 1

    /**
     * This queue has no capacity bound, so it holds new tasks once the core threads are busy and
     * the pool never grows past its core size.
     */
    private val poolWorkQueue = LinkedBlockingQueue<Runnable>()

    private val defaultThreadFactory = DefaultThreadFactory("IMCResource_thread")

    // 被拒绝的任务转交给一个新的缓存线程池执行
    private val rejectHandler: RejectedExecutionHandler =
        RejectedExecutionHandler { r, executor -> Executors.newCachedThreadPool().execute(r) }


    val normalThreadExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
        CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, poolWorkQueue,
        defaultThreadFactory, rejectHandler
    )

    /**
     * Names threads tag-poolNumber-ThreadN, for example IMCResource_thread-1-Thread1. The pool
     * number is shared by every factory, and the thread number counts per factory.
     */
    class DefaultThreadFactory(factoryTag: String) : ThreadFactory {
        private val namePrefix: String
        override fun newThread(r: Runnable): Thread {
            val t = Thread(r, namePrefix + threadNumber.getAndIncrement())
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here.
            if (t.isDaemon) {
                t.isDaemon = false
            }
            if (t.priority != Thread.NORM_PRIORITY) {
                t.priority = Thread.NORM_PRIORITY
            }
            return t
        }

        companion object {
            private val poolNumber: AtomicInteger = AtomicInteger(1)
        }

        private val threadNumber: AtomicInteger = AtomicInteger(1)

        init {
            namePrefix =
                "$factoryTag-${poolNumber.getAndIncrement()}-Thread"
        }
    }
}
