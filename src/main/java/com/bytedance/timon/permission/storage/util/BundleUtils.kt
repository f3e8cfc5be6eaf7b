/*
 * Turns ContentResolver query-argument bundles back into the selection, selection arguments and
 * sort-order strings that a SQL-style query takes.
 */
package com.bytedance.timon.permission.storage.util

import android.content.ContentResolver
import android.os.Bundle

internal object BundleUtils {
    /**
     * 按照参数规定合成 SQL 语句需要的 sortOrder 后缀
     */
    fun getSortOrderFromBundle(queryArgs: Bundle): String? {
        val sortBuilder = StringBuilder()
        queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)?.let { sortOrder ->
            sortBuilder.append(sortOrder)
            // Bundle.getInt returns 0 for a missing key, so an absent limit or offset adds
            // nothing; limit 20 and offset 40 with sort "date DESC" give "date DESC LIMIT 20
            // OFFSET 40".
            val limit = queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT)
            if (limit > 0) {
                sortBuilder.append(" LIMIT $limit")
                val offset = queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET)
                if (offset > 0) {
                    sortBuilder.append(" OFFSET $offset")
                }
            }
            return sortBuilder.toString()
        }
        // Without a sort order, limit and offset are ignored as well.
        return null
    }

    fun getSelectionArgsFromBundle(queryArgs: Bundle): Array<String>? {
        return queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)
    }

    fun getSelectionFromBundle(queryArgs: Bundle): String? {
        return queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)
    }
}
