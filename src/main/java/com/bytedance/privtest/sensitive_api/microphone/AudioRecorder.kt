/*
 * Sets up one microphone AudioRecord and then starts, stops or releases it, either by direct calls
 * or through reflective Method lookups. openRecorder must run first. It checks the inherited
 * permissionNeeded, searches encoding, channel and rate combinations, and stores the first working
 * recorder in insRecorder, which the other three methods share. Each of those methods routes its
 * call through a private companion wrapper. The wrapper calls a_2.a with a numeric ID, returns
 * early when the Boolean first of the returned pair is true, and otherwise makes the real call,
 * followed by another a_2.a call. Failures are logged, not thrown to the caller.
 */
package com.bytedance.privtest.sensitive_api.microphone

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Build
import android.util.Log
import android.util.Pair
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils
import java.lang.reflect.Method

@RequiresApi(Build.VERSION_CODES.N)
class AudioRecorder(private val context: Context) : SensitiveAPIModule(context) {
    /**
     * Null until openRecorder succeeds, and replaced on each later success. The start, stop and
     * release methods read it, and releaseRecorder leaves it set.
     */
    private var insRecorder: AudioRecord? = null

    fun openRecorder() {
        // context must be an AppCompatActivity, or the cast throws ClassCastException outside any
        // catch. Without the permission, the method returns and insRecorder is left unchanged.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) return
        // The formats are tried in order: 16-bit before 8-bit, mono before stereo, and the
        // sample-rate values in array order. The first AudioRecord that constructs without
        // throwing and initializes is kept, so the order sets the preference.
        for (audioFormat in intArrayOf(
            AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.ENCODING_PCM_8BIT
        )) {
            for (channelConfig in intArrayOf(
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.CHANNEL_IN_STEREO
            )) {
                // Two encodings, two channel layouts and two rates give at most eight attempts.
                // For example, if 16-bit mono fails at both rates, 16-bit stereo at the first rate
                // is tried next.
                for (sampleRate in intArrayOf(0, 44100)) {
                    try {
                        val bufferSize = AudioRecord.getMinBufferSize(
                            sampleRate,
                            channelConfig,
                            audioFormat
                        )
                        val recorder = AudioRecord(
                            android.media.MediaRecorder.AudioSource.MIC,
                            sampleRate,
                            channelConfig,
                            audioFormat,
                            bufferSize
                        )
                        // The constructor can return without throwing yet leave the recorder
                        // unusable. The state is therefore checked, and a failed instance is
                        // released at once instead of being leaked.
                        if (recorder.state != AudioRecord.STATE_INITIALIZED) {
                            recorder.release()
                            continue
                        }
                        // The previous recorder is released only once a replacement has
                        // initialized, so a search in which every combination fails leaves an
                        // earlier working recorder in place.
                        insRecorder?.release()
                        insRecorder = recorder
                        return
                    } catch (e: java.lang.Exception) {
                        continue
                    }
                }
            }
        }
        // Reached only when every combination threw or failed to initialize. insRecorder then
        // keeps its earlier value, which is null if it was never set.
        Log.w(TAG, "Recorder init failed.")
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.AudioRecord",
        methodVal = "startRecording",
        invokType = 1,
        apiID = 100400
    )
    /**
     * On the direct path, a call made before a successful openRecorder does nothing. On either
     * path, any exception from a_2.a or from AudioRecord is logged and swallowed.
     */
    fun startRecording(useReflect: Boolean = false) {
        try {
            if (!useReflect) {
                if (insRecorder != null) com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_startRecording(
                    insRecorder!!
                )
            } else {
                // getMethod sees only public methods. The Method is looked up again on every call
                // and invoked with an empty argument array, because startRecording takes no
                // arguments.
                val methodStart =
                    AudioRecord::class.java.getMethod("startRecording")
                com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_java_lang_reflect_Method_invoke(methodStart, insRecorder, arrayOf())
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.AudioRecord",
        methodVal = "stop",
        invokType = 1,
        apiID = 100401
    )
    /**
     * Follows the same shape as startRecording: the direct path skips a null recorder, and the
     * reflective path goes through the invoke wrapper.
     */
    fun stopRecording(useReflect: Boolean = false) {
        try {
            if (!useReflect) {
                if (insRecorder != null) com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_stop(insRecorder!!)
            } else {
                val methodStop = AudioRecord::class.java.getMethod("stop")
                com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_java_lang_reflect_Method_invoke(methodStop, insRecorder, arrayOf())
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.AudioRecord",
        methodVal = "release",
        invokType = 1,
        apiID = 100403
    )
    /**
     * Frees the native recorder but keeps the reference, so a later openRecorder calls release on
     * that object once more before replacing it.
     */
    fun releaseRecorder(useReflect: Boolean = false) {
        try {
            if (!useReflect) {
                if (insRecorder != null) com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_release(
                    insRecorder!!
                )
            } else {
                val methodRelease =
                    AudioRecord::class.java.getMethod("release")
                com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_java_lang_reflect_Method_invoke(methodRelease, insRecorder, arrayOf())
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    companion object {
        private val TAG = AudioRecorder::class.java.simpleName

        // The wrappers below report each sensitive call to the Helios hooks
        // and skip the real call when the hook asks to intercept it.
        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_release(record: AudioRecord) {
            // Makes four a_2.a calls in order: the ID alone, the check whose Boolean decides
            // interception, one with a different ID just before record.release(), and one after
            // it. An intercepted call returns before release and leaves the recorder untouched.
            a_2.a(100403)
            if (a_2.a(record, arrayOf<Any?>(), 100403, "void", false, null).first as Boolean) {
                return
            }
            a_2.a(
                null, record, arrayOf<Any?>(), 100405,
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_release(Landroid/media/AudioRecord;)V"
            )
            record.release()
            a_2.a(
                null, record, arrayOf<Any?>(), 100403,
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_release(Landroid/media/AudioRecord;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_startRecording(record: AudioRecord) {
            // Unlike the release and stop wrappers, this one makes no a_2.a call between the
            // interception check and the real startRecording.
            a_2.a(100400)
            if (a_2.a(record, arrayOf<Any?>(), 100400, "void", false, null).first as Boolean) {
                return
            }
            record.startRecording()
            a_2.a(
                null, record, arrayOf<Any?>(), 100400,
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_startRecording(Landroid/media/AudioRecord;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_stop(record: AudioRecord) {
            // As in the release wrapper, a second a_2.a call with a different ID runs just before
            // record.stop().
            a_2.a(100401)
            if (a_2.a(record, arrayOf<Any?>(), 100401, "void", false, null).first as Boolean) {
                return
            }
            a_2.a(
                null, record, arrayOf<Any?>(), 100404,
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_stop(Landroid/media/AudioRecord;)V"
            )
            record.stop()
            a_2.a(
                null, record, arrayOf<Any?>(), 100401,
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_android_media_AudioRecord_stop(Landroid/media/AudioRecord;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_java_lang_reflect_Method_invoke(
            method: Method,
            target: Any?,
            args: Array<Any?>
        ): Any? {
            a_2.a(110000)
            // The Method is passed first, with target and args packed together into one array.
            // When first is true, second is returned in place of invoke's result and the real
            // method is never called.
            val pair: Pair<*, *> = a_2.a(
                method, arrayOf<Any?>(target, args), 110000, "java.lang.Object", true,
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            if (pair.first as Boolean) {
                return pair.second
            }
            // A throw from the AudioRecord method arrives wrapped in InvocationTargetException and
            // reaches the public method's catch. The after-call a_2.a therefore runs only after a
            // normal return.
            val result = method.invoke(target, *args)
            a_2.a(
                result, method, arrayOf<Any?>(target, args),
                "com_bytedance_privtest_sensitive_api_microphone_AudioRecorder_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            return result
        }
    }

}
