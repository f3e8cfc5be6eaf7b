package com.bytedance.helios.sdk.pipeline

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.AbstractSettings
import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.ApiConfig
import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.ApiSampleRateConfig
import com.bytedance.helios.api.config.ControlConfig
import com.bytedance.helios.api.config.SampleRateConfig
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.api.pipeline.ApiTraceInfo
import com.bytedance.helios.sdk.detector.ContentProviderAction
import com.bytedance.timon.pipeline.TimonEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One real PrivacyEvent through each of Helios' pipeline systems. */
@RunWith(RobolectricTestRunner::class)
class HeliosSystemsTest {
    private val imei = 101601
    private val contactsQuery = 240004
    private var skip: Boolean = false

    private val settingsModel: SettingsModel = object : AbstractSettingsModel() {
        override val permissionCheckReport = true
        override val sampleRateConfig = SampleRateConfig(apiHighPriorityConfigs = listOf(ApiSampleRateConfig(listOf(contactsQuery), 0.0)))
        override val apiConfig = ApiConfig(
            apiInfoList = listOf(ApiInfo(apiIds = listOf(imei), blockConfigs = listOf(ControlConfig(statement = "\$app_id > 0"))))
        )
    }

    @Before
    fun initHelios() {
        val app = RuntimeEnvironment.getApplication()
        HeliosEnv.get().init(object : HeliosEnv.DataProxy {
            override fun getSettings() = object : AbstractSettings() {
                override fun getModel() = settingsModel
            }

            override fun getContext(): Application = app
            override fun isFirstStart() = false
            override fun getDeviceId() = "device"
            override fun getChannel() = "local_test"
            override fun getUserRegion() = "sg"
            override fun getBizUserRegion() = ""
            override fun getAppId() = 1
        }, null)
        HeliosEnv.get().setPrivacyEventQuickExecutor { _, _ -> skip }
    }

    private fun entityOf(id: Int, args: Array<Any?> = arrayOf()): Pair<TimonEntity, PrivacyEvent> {
        val (owner, method) = if (id == imei) "android/telephony/TelephonyManager" to "getImei"
        else "android/content/ContentResolver" to "query"
        val entity = TimonEntity.obtain()
        entity.assignComponent(ApiCallInfo(id, owner, method, null, args, "java.lang.String", false))
        assertTrue(FastPassSystem().preInvoke(entity))
        assertTrue(MakePrivacyEventSystem().preInvoke(entity))
        return entity to entity.getComponent()
    }

    @Test
    fun skipFilterDropsWhatTheHostSkips() {
        val (entity, _) = entityOf(imei)
        assertTrue(SkipFilterSystem().preInvoke(entity))
        skip = true
        assertFalse(SkipFilterSystem().preInvoke(entity))
        assertFalse(SkipFilterSystem().postInvoke(entity))
    }

    @Test
    fun samplerKeepsOnlySampledApis() {
        assertTrue(SamplerSystem().postInvoke(entityOf(imei).first))
        assertFalse(SamplerSystem().postInvoke(entityOf(contactsQuery).first))
    }

    @Test
    fun ruleEngineInterceptsOnBlockRuleAndTracesAfter() {
        val (entity, event) = entityOf(imei)
        assertTrue(RuleEngineSystem().preInvoke(entity))
        assertEquals(PrivacyEvent.TYPE_INTERCEPT, event.eventType)
        val result = entity.getComponent<ApiCallResult>()
        assertTrue(result.intercept)
        assertEquals("", result.result)
        assertEquals("java.lang.String", event.startedExtraInfo["returnType"])

        val (other, _) = entityOf(contactsQuery)
        assertFalse(RuleEngineSystem().preInvoke(other))
        assertNull(other.getComponentOrNull<ApiCallResult>())
        assertTrue(RuleEngineSystem().postInvoke(other))
        assertEquals("ContentProvider.query SensitiveApiException", other.getComponent<ApiTraceInfo>().throwable.message)
    }

    @Test
    fun traceAssignerPrependsDetectorFrameAndPermissionType() {
        val (entity, event) = entityOf(contactsQuery, arrayOf(Uri.parse("content://com.android.contacts/data")))
        entity.assignComponent(ApiTraceInfo(Throwable("trace")))
        assertTrue(TraceAssignerSystem().postInvoke(entity))
        val top = event.throwable!!.stackTrace[0]
        assertEquals(ContentProviderAction::class.java.canonicalName, top.className)
        assertEquals("ContentProvider.kt", top.fileName)
        assertEquals("contacts", event.eventSubType)
    }

    @Test
    fun permissionCheckerFillsResultOnce() {
        val app = RuntimeEnvironment.getApplication()
        val (entity, event) = entityOf(imei)
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        assertTrue(PermissionCheckerSystem(app).preInvoke(entity))
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), event.permissionNames)
        assertEquals(PackageManager.PERMISSION_DENIED, event.permissionResult)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertFalse(PermissionCheckerSystem(app).postInvoke(entity))
        assertEquals(PackageManager.PERMISSION_DENIED, event.permissionResult)

        val (granted, grantedEvent) = entityOf(imei)
        assertTrue(PermissionCheckerSystem(app).postInvoke(granted))
        assertEquals(PackageManager.PERMISSION_GRANTED, grantedEvent.permissionResult)
    }
}
