/*
 * Drives a native live audio effect from an Android screen, letting the user pick the recording
 * and playback devices and start or stop the effect through either the AAudio or the OpenSL ES
 * backend. createUI builds two spinners and four buttons, each tagged with an id from the
 * companion object, and onClick and onItemSelected route events by matching those ids. Each button
 * schedules a delayed task that first selects the backend with LiveEffectEngine.setAPI and then
 * starts or stops the effect. Starting checks the record-audio permission, and
 * onRequestPermissionsResult reports a denial. onResume creates the engine again on every resume.
 */
package com.bytedance.privtrust.sensitive.api.nativeInfo

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.R
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.privtrust.sensitive.api.nativeInfo.audio_device.AudioDeviceListEntry
import com.bytedance.privtrust.sensitive.api.nativeInfo.audio_device.AudioDeviceSpinner
import com.bytedance.privtrust.sensitive.api.nativeInfo.liveEffect.LiveEffectEngine
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class NativeAudioTestActivity : SensitiveAPIView(){

    /**
     * Backend selectors passed to LiveEffectEngine.setAPI; the matching start and stop buttons
     * send the same value.
     */
    private val OBOE_API_AAUDIO = 0
    private val OBOE_API_OPENSL_ES = 1
    private var playbackDeviceSpinnerAdapter: ArrayAdapter<String>? = null
    private var recordingDeviceSpinnerAdapter: ArrayAdapter<String>? = null
    private var mAAudioRecommended = true

    companion object{
        /**
         * Request code shared by requestRecordPermission and onRequestPermissionsResult, which
         * uses it to pick out this screen's permission result from others.
         */
        private const val AUDIO_EFFECT_REQUEST = 0

        /**
         * View ids given to the created widgets; onClick and onItemSelected compare view.id
         * against them, so all six must stay distinct.
         */
        const val START_AAUDIO_BUTTON_ID = 8001
        const val STOP_AAUDIO_BUTTON_ID = 8002
        const val START_OPENSLES_BUTTON_ID = 8003
        const val STOP_OPENSLES_BUTTON_ID = 8004
        const val RECORDING_DEVICE_SPINNER = 8005
        const val PLAYBACK_DEVICE_SPINNER = 8006

    }

    private var playbackDeviceSpinner: AudioDeviceSpinner? = null

    private var recordingDeviceSpinner: AudioDeviceSpinner? = null

    private fun getPlaybackDeviceId(): Int {
        // Requires the spinner to be set and its selected item to be an AudioDeviceListEntry;
        // otherwise the !! or the cast throws.
        return ((playbackDeviceSpinner!!.selectedItem) as AudioDeviceListEntry).getId()
    }

    private fun getRecordingDeviceId(): Int {
        return ((recordingDeviceSpinner!!.selectedItem) as AudioDeviceListEntry).getId()
    }

    private fun isRecordPermissionGranted(): Boolean {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
    }

    private fun requestRecordPermission() {
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        ActivityCompat.requestPermissions(this, permissions, AUDIO_EFFECT_REQUEST)
    }

    /**
     * When permission is missing this only asks for it and returns, so the effect stays off; after
     * a grant the user must press Start again.
     */
    internal fun startEffect() {
        setLogOnScreen("Attempting to start")
        //
        // Audio Permissions
        //
        if (!isRecordPermissionGranted()) {
            requestRecordPermission()
            return
        }
        LiveEffectEngine.setEffectOn(true)
    }

    internal fun stopEffect() {
        setLogOnScreen("Playing, attempting to stop")
        LiveEffectEngine.setEffectOn(false)
    }

    /**
     * Left empty: this screen builds its widgets in createUI instead.
     */
    override fun createCurrentAPIModuleList() {
    }

    fun createUI() {

        // Both adapters start empty, and each is handed to createSpinner with the id that
        // onItemSelected later matches.
        recordingDeviceSpinnerAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        playbackDeviceSpinnerAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item)
        createSpinner(mBaseFuncVerticalLeft,recordingDeviceSpinnerAdapter,RECORDING_DEVICE_SPINNER)
        createSpinner(mBaseFuncVerticalLeft,playbackDeviceSpinnerAdapter,PLAYBACK_DEVICE_SPINNER)

        // Start buttons go in the left column and stop buttons in the right, one row per backend.
        createButton(mInteractVerticalLeft,START_AAUDIO_BUTTON_ID,"Start AAudio")
        createButton(mInteractVerticalRight,STOP_AAUDIO_BUTTON_ID,"Stop AAudio")
        createButton(mInteractVerticalLeft,START_OPENSLES_BUTTON_ID,"Start OpenSL_ES")
        createButton(mInteractVerticalRight,STOP_OPENSLES_BUTTON_ID,"Stop OpenSL_ES")
    }

    protected fun getPlaybackDeviceSpinnerAdapter(): ArrayAdapter<String>? {
        return this.playbackDeviceSpinnerAdapter
    }

    protected fun setPlaybackDeviceSpinnerAdapter(adapter: ArrayAdapter<String>?) {
        this.playbackDeviceSpinnerAdapter = adapter
    }

    protected fun getRecordingDeviceSpinnerAdapter(): ArrayAdapter<String>? {
        return this.recordingDeviceSpinnerAdapter
    }

    protected fun setRecordingDeviceSpinnerAdapter(adapter: ArrayAdapter<String>?) {
        this.recordingDeviceSpinnerAdapter = adapter
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onClick(view: View) {
        super.onClick(view)
        // Each branch sets the backend inside the delayed task, just before starting or stopping.
        // For example, Stop OpenSL_ES after Start AAudio switches the backend to OpenSL ES before
        // calling setEffectOn(false).
        when (view.id) {
            START_AAUDIO_BUTTON_ID -> {
                Utils.delayExecution({
                    LiveEffectEngine.setAPI(OBOE_API_AAUDIO)
                    startEffect()
                }, getExecutionLatencyTime())
            }
            STOP_AAUDIO_BUTTON_ID -> {
                Utils.delayExecution({
                    LiveEffectEngine.setAPI(OBOE_API_AAUDIO)
                    stopEffect()
                }, getExecutionLatencyTime())
            }
            START_OPENSLES_BUTTON_ID -> {
                Utils.delayExecution({
                    LiveEffectEngine.setAPI(OBOE_API_OPENSL_ES)
                    startEffect()
                }, getExecutionLatencyTime())
            }
            STOP_OPENSLES_BUTTON_ID -> {
                Utils.delayExecution({
                    LiveEffectEngine.setAPI(OBOE_API_OPENSL_ES)
                    stopEffect()
                }, getExecutionLatencyTime())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onCreate(this, savedInstanceState)
        // createUI runs after super.onCreate, and the engine's default stream values are set once
        // the widgets exist.
        super.onCreate(savedInstanceState)
        createUI()
        LiveEffectEngine.setDefaultStreamValues(this)
    }

    override fun onDestroy() {
        ActivityTracer.onDestroy(this)
        super.onDestroy()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        super.onItemSelected(parent, view, pos, id)
        // The spinner's direction type is set before the selected id is read and passed to the
        // engine; on versions below M a selection is ignored.
        when (parent.id) {
            RECORDING_DEVICE_SPINNER ->{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    recordingDeviceSpinner?.setDirectionType(1)
                    LiveEffectEngine.setRecordingDeviceId(getRecordingDeviceId())
                }
            }
            PLAYBACK_DEVICE_SPINNER ->{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    playbackDeviceSpinner!!.setDirectionType(2)
                    LiveEffectEngine.setPlaybackDeviceId(getPlaybackDeviceId())
                }
            }
        }
    }

    override fun onPause() {
        ActivityTracer.onPause(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes go to the superclass unchanged.
        if (AUDIO_EFFECT_REQUEST != requestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // An empty results array, as when the request is cancelled, counts as a denial; a grant
        // shows nothing and does not start the effect.
        if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // User denied the permission, without this we cannot record audio
            // Show a toast
            val toast = Toast.makeText(applicationContext, getString(R.string.need_record_audio_permission), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onResume() {
        ActivityTracer.onResume(this)
        super.onResume()
        // Called on every resume, so the engine is created again each time the screen returns to
        // the foreground.
        LiveEffectEngine.create()
        // Stored here but not read anywhere in this class.
        mAAudioRecommended = LiveEffectEngine.isAAudioRecommended()
    }

    override fun onStart() {
        ActivityTracer.onStart(this)
        super.onStart()
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
    }

    override fun onStop() {
        ActivityTracer.onStop(this)
        super.onStop()
        // Flush pending pre-draw listeners so a stopped enter transition cannot crash later
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            // Any error from the forced pre-draw dispatch is caught and dropped, so onStop always
            // completes.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }
        }
    }
}
