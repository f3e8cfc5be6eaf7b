package com.bytedance.timonbase.scene

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Follows the pages (activities) the user goes through; the last resumed one is the top page. */
class PageDataManager private constructor() : Application.ActivityLifecycleCallbacks {

    data class PageRecord(val name: String, val hashCode: Int, val enterTime: Long)

    /** The most recent pages, oldest first. */
    val historyPage: MutableList<PageRecord> = java.util.Collections.synchronizedList(mutableListOf())

    @Volatile
    private var top: PageRecord? = null

    override fun onActivityResumed(activity: Activity) {
        val record = PageRecord(activity.javaClass.name, activity.hashCode(), System.currentTimeMillis())
        top = record
        synchronized(historyPage) {
            historyPage.add(record)
            while (historyPage.size > MAX_HISTORY) historyPage.removeAt(0)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (top?.hashCode == activity.hashCode()) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private const val MAX_HISTORY = 10

        private val instance = PageDataManager()

        @JvmStatic
        fun get(): PageDataManager = instance

        @JvmStatic
        fun getTopPage(): String = instance.top?.name ?: ""

        @JvmStatic
        fun getTopPageHashCode(): Int = instance.top?.hashCode ?: 0
    }
}
