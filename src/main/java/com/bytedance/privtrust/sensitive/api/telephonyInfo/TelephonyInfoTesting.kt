/*
 * An activity that registers base-station test modules and lets the user read cell location and
 * CDMA base-station ID through two buttons, showing the results in toasts.
 * createCurrentAPIModuleList always registers the base module, and adds the Q and O variants only
 * when the device SDK is high enough. onClick reads from the base module, so that module must be
 * built before any click arrives. Each lifecycle callback reports to ActivityTracer before calling
 * super. onStop additionally flushes pre-draw listeners.
 */
package com.bytedance.privtrust.sensitive.api.telephonyInfo

import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.View

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.telephonyInfo.BaseStationInfo
import com.bytedance.privtest.sensitive_api.telephonyInfo.BaseStationInfoUpperO
import com.bytedance.privtest.sensitive_api.telephonyInfo.BaseStationInfoUpperQ
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class TelephonyInfoTesting : SensitiveAPIView() {

    /**
     * These stay null until createCurrentAPIModuleList runs. The Q and O fields stay null for the
     * whole lifetime on devices below those SDK levels.
     */
    private var baseStationInfo: BaseStationInfo? = null
    private var baseStationInfoUpperO: BaseStationInfoUpperO? = null
    private var baseStationInfoUpperQ: BaseStationInfoUpperQ? = null

    companion object {
        /**
         * These serve both as the ids of the created buttons and as the keys matched in onClick.
         */
        const val SHOW_CELL_LOCATION_BUTTON_ID = 100
        const val SHOW_CDMA_BASE_STATION_ID_BUTTON_ID = 101
    }

    override fun createCurrentAPIModuleList() {
        baseStationInfo = BaseStationInfo(this)
        initTestModule(this, baseStationInfo!!, "监控覆盖的API数: ")


        // On SDK 29 or higher both version blocks run, so three modules are registered, with the Q
        // one before the O one; on SDK 26–28 only two are registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            baseStationInfoUpperQ = BaseStationInfoUpperQ(this)
            initTestModule(this, baseStationInfoUpperQ!!, "监控覆盖的API数Upper Q: ")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            baseStationInfoUpperO = BaseStationInfoUpperO(this)
            initTestModule(this, baseStationInfoUpperO!!, "监控覆盖的API数Upper O: ")
        }

    }

    /**
     * onCreate calls this only after super.onCreate, so it uses the containers the base class
     * provides by that point.
     */
    fun createUI() {
        createButton(mInteractVerticalLeft,
            SHOW_CELL_LOCATION_BUTTON_ID, "ShowCellLocation")
        createButton(mInteractVerticalRight,
            SHOW_CDMA_BASE_STATION_ID_BUTTON_ID, "ShowCmdaBId")
    }

    override fun runMethodByName(methodName: String) {
        super.runMethodByName(methodName)
        // The !! throws if no method matches the given name.
        val method = getMethod(methodName)!!
        val className = method.declaringClass.name
        getTestModuleByName(className)
    }

    @RequiresApi(18)
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            SHOW_CELL_LOCATION_BUTTON_ID -> {
                // The cell-location read is deferred by getExecutionLatencyTime, while the CDMA
                // read below runs at once on click.
                Utils.delayExecution({
                    // The !! assumes createCurrentAPIModuleList has already created
                    // baseStationInfo.
                    showResultInToast("CellLocation", baseStationInfo!!.getCellLocation().toString())
                }, getExecutionLatencyTime())
            }

            SHOW_CDMA_BASE_STATION_ID_BUTTON_ID -> {
                showResultInToast("CDMABaseStationID",
                    baseStationInfo!!.getCDMABaseStationID().toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onActivityCreated(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        createUI()
        setLogOnScreen("Current pid: ${Process.myPid()}")
    }

    override fun onDestroy() {
        ActivityTracer.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onPause() {
        ActivityTracer.onActivityPaused(this)
        super.onPause()
    }

    override fun onResume() {
        ActivityTracer.onActivityResumed(this)
        super.onResume()
    }

    override fun onStart() {
        ActivityTracer.onActivityStarted(this)
        super.onStart()
    }

    override fun onStop() {
        ActivityTracer.onActivityStopped(this)
        super.onStop()
        // The flush happens only when the optimizer context is set and the API is 21 or higher.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Flush pending pre-draw listeners so a pending enter transition cannot crash after stop
                try {
                    // Any Throwable is swallowed, so onStop still completes.
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }
        }
    }

}
