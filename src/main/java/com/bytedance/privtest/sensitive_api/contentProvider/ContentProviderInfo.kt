/*
 * Runs ContentResolver query and applyBatch calls against a URI or authority supplied by the
 * caller, either directly or through Java reflection when useReflect is true. Both methods first
 * require all four contacts and calendar permissions through Utils.checkPermission and return null
 * when that check fails. Otherwise they return the resolver's raw result as Any?.
 */
package com.bytedance.privtest.sensitive_api.contentProvider

import android.Manifest
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * this class will show some ways that can get personal info from contacts and calendar
 * */
class ContentProviderInfo(private val context: Context): SensitiveAPIModule(context) {
    /**
     * These are checked as one set, so lacking any single permission makes both methods return
     * null, even for a URI that needs only one of them.
     */
    private val permissionNeeded = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR
    )
    private val contentResolver = context.contentResolver as ContentResolver

    @RequiresApi(Build.VERSION_CODES.O)
    @SensitiveAPIAnnotation(
        apiID = 240004,
        invokType = 1,
        moduleVal = "android.content.ContentResolver",
        methodVal = "contentResolverQuery"
    )
    fun contentResolverQuery(useReflect: Boolean = false, uri: Uri): Any? {
        // The context must be an AppCompatActivity here, otherwise this cast throws
        // ClassCastException.
        if(!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        return if(!useReflect){
            contentResolver.query(uri, null, null, null)
        } else {
            val contentResolverClazz = ContentResolver::class.java
            // Looks up the same four-argument overload (URI, projection, Bundle,
            // CancellationSignal) that the direct call uses, so both branches reach one platform
            // method.
            val query = contentResolverClazz.getMethod("query", Uri::class.java, Array<String>::class.java, Bundle::class.java, CancellationSignal::class.java)
            query.invoke(contentResolver, uri, null, null, null)
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 240015,
        invokType = 1,
        moduleVal = "android.content.ContentResolver",
        methodVal = "contentResolverApplyBatch"
    )
    fun contentResolverApplyBatch(useReflect: Boolean = false, authority: String, operations: ArrayList<ContentProviderOperation>): Any? {
        if(!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        return if(!useReflect){
            context.contentResolver.applyBatch(authority, operations)
        } else {
            val contentResolverClazz =  ContentResolver::class.java
            // ArrayList::class.java must match the declared parameter type exactly for getMethod
            // to find it. Exceptions thrown inside applyBatch arrive wrapped in
            // InvocationTargetException on this path.
            val applyBatch = contentResolverClazz.getMethod("applyBatch", String::class.java, ArrayList::class.java)
            applyBatch.invoke(contentResolver, authority, operations)
        }
    }

}
