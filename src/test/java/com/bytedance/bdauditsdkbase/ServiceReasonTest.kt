package com.bytedance.bdauditsdkbase

import android.app.Application
import android.content.Intent
import com.bytedance.bdauditsdkbase.core.problemscan.ServiceReason
import com.bytedance.timonbase.TMEnv
import hook.ServiceHook
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The activity manager's service calls as the hook sees them. */
interface FakeActivityManager {
    fun startService(caller: Any?, service: Intent?, type: String?): Any?
    fun bindService(caller: Any?, token: Any?, service: Intent?): Int
}

@RunWith(RobolectricTestRunner::class)
class ServiceReasonTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TMEnv.application = app
    }

    private fun hooked(method: String, vararg args: Any?) =
        ServiceHook.dispatch(Any(), FakeActivityManager::class.java.methods.first { it.name == method }, arrayOf(*args))

    private fun flush() = ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)

    @Test
    fun theProcessKillerStartRecordsHowEachServiceIsReached() {
        TimonProcessKillerLifecycleService.getInstance().init(1, "test", { null }, app, null)
        hooked("startService", null, Intent().setClassName(app, "a.Started"), null)
        hooked("bindService", null, null, Intent().setClassName(app, "a.Bound"))
        flush()
        assertEquals(ServiceReason.REASON_START, ServiceReason.getStartReason("a.Started"))
        assertEquals(ServiceReason.REASON_START, ServiceReason.getStartReason("a.Bound"))
    }

    @Test
    fun startAndBindOfOneServiceKeepOneStartBitAndUnknownOnesAreNone() {
        ServiceReason.register()
        val intent = Intent().setClassName(app, "a.Both")
        ServiceReason.invoke(Any(), FakeActivityManager::class.java.methods.first { it.name == "startService" }, arrayOf(null, intent, null))
        ServiceReason.invoke(Any(), FakeActivityManager::class.java.methods.first { it.name == "bindService" }, arrayOf(null, null, intent))
        // Too short an argument list, and an intent without a component, are ignored.
        ServiceReason.invoke(Any(), FakeActivityManager::class.java.methods.first { it.name == "bindService" }, arrayOf(null, Intent()))
        ServiceReason.invoke(Any(), FakeActivityManager::class.java.methods.first { it.name == "bindService" }, arrayOf(null, null, Intent("x")))
        flush()
        assertEquals(ServiceReason.REASON_START, ServiceReason.getStartReason("a.Both"))
        assertEquals(ServiceReason.REASON_NONE, ServiceReason.getStartReason("a.Never"))
    }
}
