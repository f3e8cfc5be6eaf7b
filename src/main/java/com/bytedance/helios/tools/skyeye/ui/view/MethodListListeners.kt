package com.bytedance.helios.tools.skyeye.ui.view

import android.view.View
import android.widget.AdapterView
import android.widget.SearchView
import android.widget.Spinner
import com.bytedance.helios.common.thread.MainExecutor
import com.bytedance.helios.tools.skyeye.model.LocalLog
import com.bytedance.helios.tools.skyeye.model.LocalLogStore
import com.bytedance.helios.tools.skyeye.ui.model.MethodInfoItem
import com.bytedance.helios.tools.skyeye.util.DateUtils
import com.bytedance.writer_assistant_flutter.R

/* Loading, filtering and searching of MethodListActivity's call list. */

/** Spinner positions of MethodListActivity's filter: ALL, Sensitive, AppOps, AutoStart. */
private fun passesFilter(log: LocalLog, position: Int): Boolean = when (position) {
    1 -> log.actionTypeName.startsWith("SensitiveAPI")
    2 -> log.actionTypeName == "AppOps"
    3 -> log.actionTypeName == "AutoStart"
    else -> true
}

/**
 * The rows for the logs (newest first): a day title before each day's calls; a call shows its
 * time when it opens its day or lies a second or more from the call above it.
 */
internal fun buildItems(logs: List<LocalLog>): List<MethodInfoItem> {
    val items = ArrayList<MethodInfoItem>()
    var day = Long.MIN_VALUE
    var previous: LocalLog? = null
    for (log in logs) {
        val logDay = DateUtils.toDay(log.calledTime)
        val newDay = logDay != day
        if (newDay) {
            items.add(MethodInfoItem(false, null, false, logDay))
            day = logDay
        }
        val showTime = newDay || previous == null || Math.abs(previous.calledTime - log.calledTime) >= 1000
        items.add(MethodInfoItem(true, log, showTime, log.calledTime))
        previous = log
    }
    return items
}

/**
 * Marks the calls that hold the search text (all of them for an empty one) and the day titles
 * above such calls, then filters.
 */
internal fun searchAndApply(activity: MethodListActivity) {
    val query = MethodListActivity.`access$getSearchQuery$p`(activity) ?: ""
    @Suppress("UNCHECKED_CAST")
    val all = MethodListActivity.`access$getFilteredItems$p`(activity) as ArrayList<MethodInfoItem>
    var title: MethodInfoItem? = null
    for (item in all) {
        val log = item.log
        item.isMatched = item.isMethod && log != null && (query.isEmpty() ||
            log.method?.contains(query, true) == true || log.permissionType?.contains(query, true) == true)
        if (!item.isMethod) title = item else if (item.isMatched) title?.isMatched = true
    }
    activity.applyFilter(all)
}

/** Reads the log store into the list, keeping the calls that pass the selected filter. */
class MethodListLoader(private val activity: MethodListActivity) : Runnable {
    override fun run() {
        val position = activity.findViewById<Spinner>(R.id.filter).selectedItemPosition
        val logs = LocalLogStore.get(activity).getAll().filter { passesFilter(it, position) }
        @Suppress("UNCHECKED_CAST")
        val all = MethodListActivity.`access$getFilteredItems$p`(activity) as ArrayList<MethodInfoItem>
        all.clear()
        all.addAll(buildItems(logs))
        searchAndApply(activity)
    }
}

/** Shows the filtered rows (posted from the background to the main thread). */
class ApplyFilterTask(
    private val activity: MethodListActivity,
    private val rows: ArrayList<MethodInfoItem>
) : Runnable {
    override fun run() {
        MainExecutor.getHandler().post {
            @Suppress("UNCHECKED_CAST")
            val items = MethodListActivity.`access$getItems$p`(activity) as ArrayList<MethodInfoItem>
            items.clear()
            items.addAll(rows)
            MethodListActivity.`access$getMethodAdapter$p`(activity)?.notifyDataSetChanged()
        }
    }
}

class SearchQueryListener(private val activity: MethodListActivity) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        onQueryTextChange(query)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        MethodListActivity.`access$setSearchQuery$p`(activity, newText ?: "")
        searchAndApply(activity)
        return true
    }
}

class SearchCloseListener(private val activity: MethodListActivity) : SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        MethodListActivity.`access$setSearchQuery$p`(activity, "")
        searchAndApply(activity)
        return false
    }
}

class FilterSelectedListener(private val activity: MethodListActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        MethodListLoader(activity).run()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
