/*
 * Drives the LiveEffectEngine so an audio effect can be turned on or off through either the AAudio
 * or the OpenSL ES API. Every start and stop call runs the same setup sequence: default stream
 * values from the activity, create, read whether AAudio is recommended, select the API, then
 * switch the effect. The start methods first pass the Utils check against permissionNeeded and
 * then the RECORD_AUDIO check.
 */
package com.bytedance.privtrust.sensitive.api.nativeInfo.liveEffect

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * The start methods cast context to AppCompatActivity, so they throw ClassCastException for any
 * other Activity.
 */
class NativeAudio(private val context: Activity) : SensitiveAPIModule(context) {
    private var AUDIO_EFFECT_REQUEST = 0
    private var OBOE_API_AAUDIO = 0
    private val OBOE_API_OPENSL_ES = 1
    /**
     * Overwritten from the engine on every start or stop call.
     */
    private var mAAudioRecommended = true


    private fun isRecordPermissionGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(context, RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * The result goes to the activity's onRequestPermissionsResult with request code 0.
     */
    private fun requestRecordPermission() {
        ActivityCompat.requestPermissions(
            context,
            arrayOf(RECORD_AUDIO),
            AUDIO_EFFECT_REQUEST
        )
    }


    fun startAAudio() {
        if (!Utils.checkPermission(context as AppCompatActivity,permissionNeeded))return
        LiveEffectEngine.setDefaultStreamValues(context)
        LiveEffectEngine.create()
        mAAudioRecommended = LiveEffectEngine.isAAudioRecommended()
        LiveEffectEngine.setAPI(OBOE_API_AAUDIO)
        // Without RECORD_AUDIO the permission is requested and the method returns before the
        // effect is switched on, so start must be called again after it is granted.
        if (!isRecordPermissionGranted()) {
            requestRecordPermission()
            return
        }

        LiveEffectEngine.setEffectOn(true)
    }

    fun startOpenSL_ES() {
        if (!Utils.checkPermission(context as AppCompatActivity,permissionNeeded))return
        LiveEffectEngine.setDefaultStreamValues(context)
        LiveEffectEngine.create()
        mAAudioRecommended = LiveEffectEngine.isAAudioRecommended()
        LiveEffectEngine.setAPI(OBOE_API_OPENSL_ES)
        if (!isRecordPermissionGranted()) {
            requestRecordPermission()
            return
        }

        LiveEffectEngine.setEffectOn(true)
    }

    /**
     * Stopping checks no permissions and still runs create before turning the effect off.
     */
    fun stopAAudio() {
        LiveEffectEngine.setDefaultStreamValues(context)
        LiveEffectEngine.create()
        mAAudioRecommended = LiveEffectEngine.isAAudioRecommended()
        LiveEffectEngine.setAPI(OBOE_API_AAUDIO)
        LiveEffectEngine.setEffectOn(false)
    }

    fun stopOpenSL_ES() {
        LiveEffectEngine.setDefaultStreamValues(context)
        LiveEffectEngine.create()
        mAAudioRecommended = LiveEffectEngine.isAAudioRecommended()
        LiveEffectEngine.setAPI(OBOE_API_OPENSL_ES)
        LiveEffectEngine.setEffectOn(false)
    }
}
