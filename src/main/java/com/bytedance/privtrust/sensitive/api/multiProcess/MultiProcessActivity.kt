/*
 * Shows a screen that runs the Wi-Fi info module and adds buttons to open or release a legacy
 * camera and to drive an audio recorder. onCreate builds the buttons, shows this process's pid,
 * names the rule configuration and creates the recorders. onClick then dispatches on the companion
 * IDs. Camera and microphone actions are not run at once: each is scheduled through
 * Utils.delayExecution after executionLatencyTime. Every lifecycle override reports to
 * ActivityTracer before calling the superclass.
 */
package com.bytedance.privtrust.sensitive.api.multiProcess

import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.View
import androidx.annotation.RequiresApi
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.camera.Camera1
import com.bytedance.privtest.sensitive_api.microphone.AudioRecorder
import com.bytedance.privtest.sensitive_api.microphone.MediaRecorder
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class MultiProcessActivity : SensitiveAPIView() {
    /**
     * These IDs serve both as view ids given to createButton and as the keys in onClick's when, so
     * they must stay distinct. The values run from 34 to 41 with no repeats.
     */
    companion object {
        const val TO_MULTI_PROCESS_BUTTON_ID = 34
        const val PLACE_HOLDER_BUTTON_ID = 41
        const val OPEN_CAM1_BUTTON_ID = 35
        const val CLOSE_CAM1_BUTTON_ID = 36

        const val OPEN_MICROPHONE_BUTTON_ID = 37
        const val CLOSE_MICROPHONE_BUTTON_ID = 38
        const val START_MICROPHONE_BUTTON_ID = 39
        const val STOP_MICROPHONE_BUTTON_ID = 40
    }

    private var forMultiProcessTestInfo: ForMultiProcessTestInfo? = null
    private var insCamera1: Camera1? = null
    private var mediaRecorder: MediaRecorder? = null
    private var audioRecorder: AudioRecorder? = null


    /**
     * Adds the module to currentAPIModuleList and registers this activity as its test observer.
     * The !! calls rely on the assignment made just before them.
     */
    override fun createCurrentAPIModuleList() {
        forMultiProcessTestInfo = ForMultiProcessTestInfo(this)
        currentAPIModuleList.add(forMultiProcessTestInfo!!)
        forMultiProcessTestInfo!!.registerTestObserver(this)
    }

    fun createUI() {
        createButton(mInteractVerticalLeft, TO_MULTI_PROCESS_BUTTON_ID, "ToMultiProcessActivity")
        createButton(mInteractVerticalRight, PLACE_HOLDER_BUTTON_ID, "placeholder")
        createButton(mInteractVerticalLeft, OPEN_CAM1_BUTTON_ID, "OpenCam1")
        createButton(mInteractVerticalRight, CLOSE_CAM1_BUTTON_ID, "CloseCam1")
        createButton(mInteractVerticalLeft, OPEN_MICROPHONE_BUTTON_ID, "OpenMicrophone")
        createButton(mInteractVerticalRight, CLOSE_MICROPHONE_BUTTON_ID, "CloseMicrophone")
        createButton(mInteractVerticalLeft, START_MICROPHONE_BUTTON_ID, "StartMicrophone")
        createButton(mInteractVerticalRight, STOP_MICROPHONE_BUTTON_ID, "StopMicrophone")
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onClick(v: View) {
        // The base class handles the click first. IDs not listed in the when below do nothing
        // here.
        super.onClick(v)

        when (v.id) {
            TO_MULTI_PROCESS_BUTTON_ID -> {
                Utils.startActivity(this, SecondProcessActivity::class.java)
            }
            PLACE_HOLDER_BUTTON_ID -> {}

            OPEN_CAM1_BUTTON_ID -> {
                // The lambda runs after the delay, so it reads insCamera1 as it stands then, not
                // as it was at the time of the click.
                Utils.delayExecution(
                    {
                        // Each press releases the previous camera and replaces the stored instance,
                        // so CloseCam1 releases the most recently opened camera.
                        insCamera1?.releaseCamera()
                        insCamera1 = null
                        insCamera1 = Camera1(this)
                        insCamera1!!.openCamera()
                    },
                    executionLatencyTime
                )
            }
            CLOSE_CAM1_BUTTON_ID -> {
                // Releases the camera but keeps the reference. A later OpenCam1 therefore calls
                // releaseCamera on this same instance once more before replacing it.
                Utils.delayExecution(
                    { insCamera1?.releaseCamera() },
                    executionLatencyTime
                )
            }

            OPEN_MICROPHONE_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        // audioRecorder is assigned in onCreate, so the !! holds for clicks that
                        // arrive after creation.
                        audioRecorder!!.openRecorder()
                    },
                    executionLatencyTime
                )
            }
            CLOSE_MICROPHONE_BUTTON_ID -> {
            }
            START_MICROPHONE_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        audioRecorder!!.startRecording()
                    },
                    executionLatencyTime
                )
            }
            STOP_MICROPHONE_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        audioRecorder!!.stopRecording()
                    },
                    executionLatencyTime
                )
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        createUI()
        // Displays the pid of the process this activity runs in.
        setLogOnScreen("Current pid: " + Process.myPid())
        setCurrentRlueConfName("MultiProcessTestRule")

        // Both recorders are created after the UI is built, so buttons exist before their targets
        // do. Their actions are delayed, though.
        mediaRecorder = MediaRecorder(this)
        audioRecorder=AudioRecorder(this)
    }

    override fun onDestroy() {
        ActivityTracer.onDestroy(this)
        // Releases the camera that was opened most recently, if any, when the activity goes away.
        insCamera1?.releaseCamera()
        super.onDestroy() }

    override fun onPause() {
        ActivityTracer.onPause(this)
        super.onPause() }

    override fun onResume() {
        ActivityTracer.onResume(this)
        super.onResume() }

    override fun onStart() {
        ActivityTracer.onStart(this)
        super.onStart() }

    override fun onStop() {
        ActivityTracer.onStop(this)
        super.onStop()
        // Flush pending pre-draw listeners so an unfinished enter transition cannot crash later.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Any Throwable is swallowed so that onStop always returns normally.
                try {
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                    // ignored: best effort only
                }
            }
        }
    }
}
