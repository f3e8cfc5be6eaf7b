/*
 * Test screen that starts many threads at once against ForMultiThreadTestInfo's clipboard methods
 * and logs each result. onCreate builds two buttons and then the wrapper, and onClick sends each
 * button ID to its test. Each lifecycle override reports to ActivityTracer before calling the base
 * class. onStop goes through a companion helper that runs the base onStop first and may then force
 * a pre-draw pass.
 */
package com.bytedance.privtrust.sensitive.api.multiThread

import android.os.Build
import android.os.Bundle
import android.view.View
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtrust.base_component.base.ActivityBase
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class MultiThreadActivity: ActivityBase() {

    companion object {

        /**
         * These values serve as the buttons' view IDs and are matched in onClick, so each must be
         * distinct.
         */
        const val MULTITHREAD_CONCURRENT_SAME_SINGLE_API_BUTTON_ID = 9001
        const val MULTITHREAD_CONCURRENT_DIFFERENT_SINGLE_API_BUTTON_ID = 9002

        // Runs the real onStop, then forces a pre-draw dispatch on the decor view when the optimizer is active.
        private fun enterTransitionOnStop(activity: MultiThreadActivity) {
            activity.superOnStop()
            // Without an optimizer context, nothing runs after the base onStop.
            if (EnterTransitionCrashOptimizer.getContext() == null) {
                return
            }
            // The dispatch is only tried on API 21 and up, and any Throwable it raises is
            // swallowed so onStop still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    activity.window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }

        }
    }

    /**
     * Gives the companion helper access to the base onStop, which it cannot call through super
     * itself.
     */
    private fun superOnStop() {
        super.onStop()
    }

    /**
     * Set at the end of onCreate, before any click can arrive.
     */
    private lateinit var multiThreadTestInfo: ForMultiThreadTestInfo

    fun createUI() {
        createButton(
            mInteractVerticalLeft,
            MULTITHREAD_CONCURRENT_SAME_SINGLE_API_BUTTON_ID,
            "多线程同时调用同一个API"
        )
        createButton(
            mInteractVerticalRight,
            MULTITHREAD_CONCURRENT_DIFFERENT_SINGLE_API_BUTTON_ID,
            "多线程同时调用不同的API"
        )
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            MULTITHREAD_CONCURRENT_SAME_SINGLE_API_BUTTON_ID -> {
                multiThreadConcurrentSameTest()
            }
            MULTITHREAD_CONCURRENT_DIFFERENT_SINGLE_API_BUTTON_ID -> {
                multiThreadConcurrentDifferentTest()
            }
        }
    }

    /**
     * Starts 200 unjoined threads, one getPrimaryClip and one hasPrimaryClip per i. For i = 3 they
     * are named 第一组线程3 and 第二组线程3, so log lines show which group and index ran. Log order follows
     * completion, not start order.
     */
    private fun multiThreadConcurrentDifferentTest() {
        val r1 = Runnable {
            val primaryClip = multiThreadTestInfo.getPrimaryClip()
            setLogOnScreen("${Thread.currentThread().name}获取主要剪辑为：$primaryClip")
        }
        val r2 = Runnable {
            val hasPrimaryClip = multiThreadTestInfo.hasPrimaryClip()
            setLogOnScreen("${Thread.currentThread().name}已有主要剪辑为：$hasPrimaryClip")

        }
        for (i in 1..100) {
            Thread(r1, "第一组线程$i").start()
            Thread(r2, "第二组线程$i").start()
        }
    }

    /**
     * Starts 100 threads that all call getPrimaryClip on the same shared wrapper and its cached
     * manager.
     */
    private fun multiThreadConcurrentSameTest() {
        val r1 = Runnable {
            val primaryClip = multiThreadTestInfo.getPrimaryClip()
            setLogOnScreen("${Thread.currentThread().name}获取主要剪辑为：$primaryClip")
        }
        for (i in 1..100) {
            Thread(r1, "第一组线程$i").start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onActivityCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        createUI()
        // Created after createUI, so the buttons exist before the wrapper does.
        multiThreadTestInfo = ForMultiThreadTestInfo(this)
    }

    override fun onStart() {
        ActivityTracer.onActivityStart(this)
        super.onStart()
    }

    override fun onResume() {
        ActivityTracer.onActivityResume(this)
        super.onResume()
    }

    override fun onPause() {
        ActivityTracer.onActivityPause(this)
        super.onPause()
    }

    override fun onStop() {
        ActivityTracer.onActivityStop(this)
        // Stands in for super.onStop(), which the helper calls first.
        enterTransitionOnStop(this)
    }

    override fun onDestroy() {
        ActivityTracer.onActivityDestroy(this)
        super.onDestroy()
    }
}
