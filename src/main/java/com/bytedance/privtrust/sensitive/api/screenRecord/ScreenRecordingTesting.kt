/*
 * An activity that runs screen-capture APIs so their calls can be observed. Button taps are
 * matched by view id in onClick, and each action runs after executionLatencyTime through
 * Utils.delayExecution. Recording and media-projection screenshots go through a
 * MediaProjectionService that is bound in onResume and unbound in onStop; the nested connection
 * class writes mService and isBound back into the activity. Capture-intent and projection calls go
 * to ScreenRecordInfo, view screenshots go to ViewScreenshotHelper, and reflective test-method
 * runs go through a companion helper that lets ApiCallInterceptor observe or replace the call.
 */
package com.bytedance.privtrust.sensitive.api.screenRecord

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.annotation.RequiresApi
import com.bytedance.helios.sdk.ApiCallInterceptor
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.screenRecord.MediaProjectionService
import com.bytedance.privtest.sensitive_api.screenRecord.ScreenRecordInfo
import com.bytedance.privtest.sensitive_api.screenRecord.ViewScreenshotHelper
import com.bytedance.privtrust.base_component.common.ResolutionInfo
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer
import java.lang.reflect.Method

@RequiresApi(Build.VERSION_CODES.O)
class ScreenRecordingTesting : SensitiveAPIView() {

    /**
     * Screen metrics read from ResolutionInfo in onCreate; they stay null until then.
     */
    private var mDpi: Int? = null
    private var mHeight: Int? = null
    private var mWidth: Int? = null
    private var screenRecordInfo : ScreenRecordInfo? = null
    private var resolutionInfo : ResolutionInfo? = null
    private var viewScreenshotHelper: ViewScreenshotHelper? = null

    /**
     * Set and cleared only by MediaProjectionServiceConnection and null while unbound, so the
     * recording and projection-screenshot actions need the service to have connected before their
     * delay elapses.
     */
    private var mService: MediaProjectionService? = null
    private var isBound = false

    /**
     * Created once per activity so that bindService and unbindService receive the same connection
     * object.
     */
    private val serviceConnection: ServiceConnection = MediaProjectionServiceConnection(this)

    @RequiresApi(Build.VERSION_CODES.R)
    override fun createCurrentAPIModuleList() {
        // The !! holds because the instance was assigned on the line before.
        screenRecordInfo = ScreenRecordInfo(this)
        initTestModule(this, screenRecordInfo!!, "screen record 监控覆盖的API数：")
    }

    fun createUI(){
        // Buttons alternate between the left and right columns, and each button's id picks the
        // onClick branch it triggers.
        createButton(mInteractVerticalLeft, SCREEN_CAPTURE_INTENT_BUTTON_ID, "ScreenCaptureIntent")
        createButton(mInteractVerticalRight, GET_MEDIA_PROJECTION_BUTTION_ID, "GetMediaProjection")


        createButton(mInteractVerticalLeft, START_RECORDING_MEDIA_RECORDER_BUTTON_ID, "StartRecordingMediaRecorder")
        createButton(mInteractVerticalRight, STOP_RECORDING_BUTTON_ID, "StopRecordingMediaRecorder")
        createButton(mInteractVerticalLeft, SCREENSHOT_MEDIA_PROJECTOR_BUTTON_ID, "StopMediaProjection")
        createButton(mInteractVerticalRight, SCREENSHOT_VIEW_GET_DRAWING_CACHE_BUTTON_ID, "ScreenshotViewGetDrawingCache")
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            START_RECORDING_MEDIA_RECORDER_BUTTON_ID -> {
                // mService is read when the delay elapses, not at the moment of the tap.
                Utils.delayExecution(
                    {
                        mService!!.startRecording(this,this::class.java)
                    },
                    executionLatencyTime
                )
            }
            STOP_RECORDING_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        mService!!.stopRecording()
                    },
                    executionLatencyTime
                )
            }
            SCREENSHOT_VIEW_DRAW_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        viewScreenshotHelper!!.takeScreenshot("draw")
                    },
                    executionLatencyTime
                )
            }
            SCREENSHOT_VIEW_PIXEL_COPY_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        viewScreenshotHelper!!.takeScreenshot("PixelCopy")
                    },
                    executionLatencyTime
                )
            }
            SCREENSHOT_MEDIA_PROJECTOR_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        mService!!.takeScreenshot(this,this::class.java)
                    },
                    executionLatencyTime
                )
            }
            SCREENSHOT_VIEW_GET_DRAWING_CACHE_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        viewScreenshotHelper!!.takeScreenshot("getDrawingCache")
                    },
                    executionLatencyTime
                )
            }
            STOP_MEDIA_PROJECTION -> {
                Utils.delayExecution(
                    {
                        // The ?. call skips the action while screenRecordInfo is still null,
                        // meaning createCurrentAPIModuleList has not run yet.
                        screenRecordInfo?.stopMediaProjection()
                    },
                    executionLatencyTime
                )
            }
            GET_MEDIA_PROJECTION_BUTTION_ID -> {
                Utils.delayExecution(
                    {
                        screenRecordInfo?.getMediaProjection()
                    },
                    executionLatencyTime
                )
            }
            SCREEN_CAPTURE_INTENT_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        screenRecordInfo?.createScreenCaptureIntent()
                    },
                    executionLatencyTime
                )
            }
            else ->{

            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Each of onCreate, onStart, onResume, onPause, onStop and onDestroy reports to
        // ActivityTracer before doing anything else.
        ActivityTracer.onActivityCreated(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        // 创建 UI

        createUI()
        // Uses the decor view's root, so screenshots taken by the helper cover the whole window
        // content.
        viewScreenshotHelper = ViewScreenshotHelper(this, window.decorView.rootView)

        // Width, height and dpi are read once here and are not refreshed when the configuration
        // changes.
        resolutionInfo = ResolutionInfo(this)
        mWidth = resolutionInfo!!.getScreenWidth();
        mHeight = resolutionInfo!!.getScreenHeight();
        mDpi = resolutionInfo!!.getScreenDpi();

    }

    override fun runMethodByName(methodName: String) {
        super.runMethodByName(methodName)
        // getMethod must find the name, otherwise !! throws. The declaring class name then selects
        // the test module instance to invoke on.
        val method = getMethod(methodName)!!
        val name = method.declaringClass.name

        val testModule = this.getTestModuleByName(name)
        // Only getDrawingCache is handled here; any other name does nothing beyond the superclass
        // call.
        when (method!!.name) {
            "getDrawingCache" -> {
                // Passes isReflect() and this activity as the two arguments, routed through the
                // interceptor wrapper in the companion object.
                val result = com_bytedance_privtrust_sensitive_api_screenRecord_ScreenRecordingTesting_java_lang_reflect_Method_invoke(
                    method,
                    testModule,
                    arrayOf(isReflect(), this)
                )

                // A null result is shown as the text "null", because Kotlin's toString on a
                // nullable value produces that string.
                showResultInToast(method!!.name, result.toString())
            }
        }
    }

    override fun onResume() {
        ActivityTracer.onActivityResumed(this)
        super.onResume()

        // Bind to MediaProjectionService
        val intent = Intent(this, MediaProjectionService::class.java)
        // Binds on every resume and unbinds in onStop. BIND_AUTO_CREATE creates the service if
        // needed, and mService is filled later by the connection callback, not during this call.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onPause() {
        ActivityTracer.onActivityPaused(this)
        super.onPause()
    }

    override fun onDestroy() {
        ActivityTracer.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onStart() {
        ActivityTracer.onActivityStarted(this)
        super.onStart()
    }

    override fun onStop() {
        ActivityTracer.onActivityStopped(this)
        // super.onStop is not called directly here; the helper below reaches it through
        // onStopTwin.
        com_bytedance_privtrust_sensitive_api_screenRecord_ScreenRecordingTesting_onStop_knot(this)
    }

    private fun com_bytedance_privtrust_sensitive_api_screenRecord_ScreenRecordingTesting_onStop_knot(
        receiver: ScreenRecordingTesting
    ) {
        // Unbinds and runs super.onStop first, and only then flushes the pre-draw listeners.
        receiver.onStopTwin()

        // Flush pending pre-draw listeners once stopped while the transition optimizer is active
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            // Any Throwable from dispatching is caught and ignored, so onStop still completes.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    (receiver as Activity).window.decorView.viewTreeObserver.dispatchOnPreDraw()
            } catch (th: Throwable) {
            }
        }
    }

    fun onStopTwin() {
        // Pairs with the bindService call in onResume and uses the same connection object.
        unbindService(serviceConnection)
        super.onStop()
    }

    private class MediaProjectionServiceConnection(private val testing: ScreenRecordingTesting) :
        ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // A null binder leaves mService null and isBound false.
            if (service == null) {
                Log.w(TAG, "Failed to bind service.")
                return
            }

            // The cast expects the binder type exported by MediaProjectionService; any other
            // binder would throw ClassCastException here.
            val binder = service as MediaProjectionService.MediaProjectionServiceBinder
            testing.mService = binder.service
            testing.isBound = true
            Log.i(TAG, "Service bound!")
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            // Clearing both fields makes onActivityResult drop results until the service connects
            // again.
            testing.mService = null
            testing.isBound = false
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that arrive before the service is bound are dropped, as are results that carry
        // no data intent.
        if (!isBound) {
            Log.w(TAG, "Invalid result returned")
            return
        }

        if (data == null) {
            Log.w(TAG, "Invalid data. Empty intent.")
            return
        }

        // Hands the request code, result code and data intent to the service unchanged, together
        // with this activity.
        mService!!.onActivityResultCallback(this, requestCode, resultCode, data)
    }

    companion object {
        internal val TAG = ScreenRecordingTesting::class.java.simpleName
        /**
         * Button view ids created in createUI and matched in onClick; they must stay distinct from
         * each other and from the other ids in the layout.
         */
        const val START_RECORDING_MEDIA_RECORDER_BUTTON_ID = 30
        const val STOP_RECORDING_BUTTON_ID = 31
        const val SCREENSHOT_MEDIA_PROJECTOR_BUTTON_ID = 32
        const val SCREENSHOT_VIEW_GET_DRAWING_CACHE_BUTTON_ID = 33
        const val SCREENSHOT_VIEW_DRAW_BUTTON_ID = 34
        const val SCREENSHOT_VIEW_PIXEL_COPY_BUTTON_ID = 35
        const val SCREEN_CAPTURE_INTENT_BUTTON_ID = 36
        const val GET_MEDIA_PROJECTION_BUTTION_ID = 37
        const val STOP_MEDIA_PROJECTION = 38

        // Reflective invocation routed through the API interceptor, which may short-circuit the call
        @JvmStatic
        private fun com_bytedance_privtrust_sensitive_api_screenRecord_ScreenRecordingTesting_java_lang_reflect_Method_invoke(
            method: Method,
            receiver: Any?,
            args: Array<Any?>
        ): Any? {
            // The same numeric id is passed to both onApiEnter and preInvoke.
            ApiCallInterceptor.onApiEnter(110000)
            val pair = ApiCallInterceptor.preInvoke(
                method,
                arrayOf(receiver, args),
                110000,
                "java.lang.Object",
                true,
                "com_bytedance_privtrust_sensitive_api_screenRecord_ScreenRecordingTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            // When the first element of the pair is true, the interceptor supplies the return
            // value, and both method.invoke and postInvoke are skipped.
            if (pair.first as Boolean) {
                return pair.second
            }
            // args is spread into the varargs parameter, so getDrawingCache receives two
            // parameters. An exception thrown by the target arrives wrapped in
            // InvocationTargetException and also skips postInvoke.
            val result = method.invoke(receiver, *args)
            // postInvoke sees the real result but cannot change it, since result is returned
            // regardless of what postInvoke does.
            ApiCallInterceptor.postInvoke(
                result,
                method,
                arrayOf(receiver, args),
                "com_bytedance_privtrust_sensitive_api_screenRecord_ScreenRecordingTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            return result
        }
    }
}
