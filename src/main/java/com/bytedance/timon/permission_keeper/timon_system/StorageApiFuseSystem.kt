/*
 * Gates a few sensitive API calls that take a media-authority Uri, using the Android version and,
 * on older versions, the storage permissions. preInvoke reads ApiCallInfo and an optional
 * SensitiveApiComponent from the entity under its read lock, then picks the API id. It returns
 * true at once unless the id is listed and the first parameter is a Uri whose authority is
 * "media". A call that fails the version and permission test is recorded in the entity's
 * ApmParams. When the config enables fusing, preInvoke then assigns a preset ApiCallResult to the
 * entity and returns false.
 */
package com.bytedance.timon.permission_keeper.timon_system

import com.bytedance.timon_monitor_api.pipeline.SensitiveApiComponent

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

import kotlin.concurrent.read

class StorageApiFuseSystem(
    private val context: Context
) : TimonSystem {

    companion object {
        /**
         * Only Uris whose authority equals this value are checked; any other Uri lets the call
         * pass.
         */
        private const val AUTHORITY = "media"
        /**
         * API ids that preInvoke examines; any other id returns true before the Uri is inspected.
         */
        private val fuseApiList: ArrayList<Int> = arrayListOf(240004,
            240017,
            240018,
            240019)

        /**
         * Reads ApmParams under the entity's read lock and writes the Uri string plus 1 or 0 for
         * the fuse flag; the non-null cast throws if the entity has no ApmParams component.
         */
        private fun report(timonEntity: TimonEntity, uri: Uri, result: Boolean) {
            val apmParams = timonEntity.lock.read {
                timonEntity.components[ApmParams::class] as ApmParams
            }
            apmParams.apply {
                this.put("media_uri", uri.toString())
                this.put("api_permission_verify_fused", if (result)1 else 0)
            }
        }
    }

    override fun name(): String = "StorageApiFuseSystem"

    @Suppress("DEPRECATION")
    private fun checkReadStoragePermission() =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

    @Suppress("DEPRECATION")
    private fun checkWriteStoragePermission() =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

    override fun preInvoke(entity: TimonEntity): Boolean {
        // A missing config or a null flag counts as disabled.
        val fuseLocalMediaStorageEnabled = PermissionKeeperManager.configs?.fuseUnauthorizedEnable?:false

        val invokeInfo = entity.lock.read {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }

        val sensitiveInfo =
            entity.lock.read {
                entity.components[SensitiveApiComponent::class] as? SensitiveApiComponent
            }

        // The SensitiveApiComponent id takes precedence over ApiCallInfo's id when that component
        // is present.
        val apiId = sensitiveInfo?.apiId?:invokeInfo.id

        if (apiId !in fuseApiList) {
            return true
        }

        // Only the first parameter is examined; null or empty parameters, a non-Uri first
        // argument, or another authority all return true.
        val uri = invokeInfo.parameters
            .takeIf { !it.isNullOrEmpty() }
            ?.first()
            ?.let { it as? Uri }
            ?.takeIf { it.authority == AUTHORITY }
            ?: return true
        // true when the call may go through without being fused
        val result =
            when (apiId) {
                // Allowed only from Android R (API 30) on, whatever permissions are granted.
                240019 ->
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                // From Q on these ids are allowed; below Q, for example on API 28 without
                // WRITE_EXTERNAL_STORAGE, result is false.
                240017,
                240018 ->
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                            checkWriteStoragePermission()
                240004 ->
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                            checkReadStoragePermission()
                else ->
                    return true
            }
        if (result) {
            return true
        }
        // Runs even when fusing is disabled, so a disallowed call that still proceeds is logged
        // with flag 0.
        report(entity, uri, fuseLocalMediaStorageEnabled)
        if (!fuseLocalMediaStorageEnabled) {
            return true
        }
        // 240017 and 240004 get a null value, while 240018 and 240019 get -1; both paths then
        // return false.
        when (apiId) {
            240017,
            240004 -> {
                entity.assignComponent(ApiCallResult(true, null))
            }
            240019,
            240018 -> {
                entity.assignComponent(ApiCallResult(true, -1))
            }
            else ->
                return false
        }
        return false
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        return super.postInvoke(entity)
    }
}
