package com.bytedance.helios.tools.skyeye

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.tools.skyeye.model.LocalLogRecorder

/**
 * Starts with the app (declared in the manifest) and hands the tool's log store to the monitor as
 * an event handler, so the call list sees every event from the start. It serves no data.
 */
class SkyEyeInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        HeliosEnv.get().registerEventHandler(LocalLogRecorder)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?): Int = 0
}
