/*
 * Records microphone audio to a file through one android.media.MediaRecorder held in
 * mediaRecorder, using direct calls or reflection for construction, prepare, start, stop and
 * release. openRecorder checks permissionNeeded, replaces any earlier recorder, and sets the
 * source, the 3GPP format, the encoder and the file path from Utils.getAudioRecordAddress before
 * preparing. Starting, stopping and releasing are expected to follow in that order. The prepare,
 * start, stop, release and reflective calls go through companion wrappers. Each wrapper calls
 * a_2.a, returns early when the pair's Boolean first is true, and otherwise makes the real call
 * and then calls a_2.a again. Exceptions are logged, never rethrown.
 */
package com.bytedance.privtest.sensitive_api.microphone

import android.content.Context
import android.util.Log
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils
import java.lang.reflect.Method

class MediaRecorder(private val context: Context) : SensitiveAPIModule(context) {
    /**
     * Null before openRecorder and after a release that returns normally. openRecorder assigns it
     * before configuring, so a failed setter or a failed prepare leaves an unprepared instance
     * here.
     */
    private var mediaRecorder: android.media.MediaRecorder? = null

    fun openRecorder(useReflect: Boolean = false) {
        // The cast throws ClassCastException outside the try when context is not an
        // AppCompatActivity. A missing permission returns with the field unchanged.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                permissionNeeded
            )
        ) return
        try {
            // Frees the previous recorder's resources before the reference to it is overwritten.
            mediaRecorder?.release()
            mediaRecorder = if (!useReflect){
                android.media.MediaRecorder()
            } else {
                // The reflective path builds the same object through the public no-argument
                // constructor.
                val constructor = android.media.MediaRecorder::class.java.getConstructor()
                constructor.newInstance() as android.media.MediaRecorder
            }
            // MediaRecorder requires this order: the audio source before the output format, and
            // the output format before the encoder and the output file. Swapping them makes the
            // setters throw IllegalStateException, which the outer catch logs.
            mediaRecorder!!
                .setAudioSource(android.media.MediaRecorder.AudioSource.DEFAULT)
            mediaRecorder!!
                .setOutputFormat(android.media.MediaRecorder.OutputFormat.THREE_GPP)
            mediaRecorder!!.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.DEFAULT)
            mediaRecorder!!
                .setOutputFile(Utils.getAudioRecordAddress(context))
            // prepare has its own catch, so its failure is logged while the configured instance
            // stays in mediaRecorder. A later start on that instance would throw, and
            // startRecording would log it.
            try {
                if(!useReflect) {
                    com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_prepare(mediaRecorder!!)
                } else {
                    val methodPrepare =
                        android.media.MediaRecorder::class.java.getMethod("prepare")
                    com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(methodPrepare, mediaRecorder, arrayOf())
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }catch (e: Exception){
            Log.e(TAG, e.message, e)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.MediaRecorder",
        methodVal = "start",
        invokType = 1,
        apiID = 100502
    )
    fun startRecording(useReflect: Boolean = false) {
        // This guard covers both paths, so the reflective invoke never receives a null target from
        // this method.
        if(mediaRecorder == null) return
        try {
            if (!useReflect){
                com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_start(mediaRecorder!!)
            } else {
                val methodStart =
                    android.media.MediaRecorder::class.java.getMethod("start")
                com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(methodStart, mediaRecorder, arrayOf())
            }
            // Runs whenever no exception was thrown, including when the wrapper intercepted start
            // and returned without recording.
            Log.i(
                TAG,
                "Start recording. File stored in " + Utils.getAudioRecordAddress(
                    context
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.MediaRecorder",
        methodVal = "release",
        invokType = 1,
        apiID = 100501
    )
    fun releaseRecorder(useReflect: Boolean = false) {
        if(mediaRecorder == null) return
        try {
            if (!useReflect){
                com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_release(mediaRecorder!!)
            } else {
                val methodPrepare =
                    android.media.MediaRecorder::class.java.getMethod("release")
                com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(methodPrepare, mediaRecorder, arrayOf())
            }
            // Cleared only when the call returns normally, which includes an intercepted release.
            // If release throws, the reference is kept and the next openRecorder releases it
            // again.
            mediaRecorder = null
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.MediaRecorder",
        methodVal = "stop",
        invokType = 1,
        apiID = 100503
    )
    /**
     * Leaves mediaRecorder set, so releaseRecorder or openRecorder must still run to free it.
     */
    fun stopRecording(useReflect: Boolean = false) {
        if(mediaRecorder == null) return
        try {
            if (!useReflect){
                com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_stop(mediaRecorder!!)
            } else {
                val methodPrepare =
                    android.media.MediaRecorder::class.java.getMethod("stop")
                com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(methodPrepare, mediaRecorder, arrayOf())
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    companion object {
        private val TAG = MediaRecorder::class.java.simpleName

        // The wrappers below report each sensitive call to the Helios hooks
        // and skip the real call when the hook asks to intercept it.
        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_prepare(recorder: android.media.MediaRecorder) {
            // Each wrapper in this class calls a_2.a once before the check and once after the real
            // call, using one ID throughout. An intercepted prepare leaves the recorder
            // unprepared, so a later start throws.
            a_2.a(100500)
            if (a_2.a(recorder, arrayOf<Any?>(), 100500, "void", false, null).first as Boolean) {
                return
            }
            recorder.prepare()
            a_2.a(
                null, recorder, arrayOf<Any?>(), 100500,
                "com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_prepare(Landroid/media/MediaRecorder;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_release(recorder: android.media.MediaRecorder) {
            a_2.a(100501)
            if (a_2.a(recorder, arrayOf<Any?>(), 100501, "void", false, null).first as Boolean) {
                return
            }
            recorder.release()
            a_2.a(
                null, recorder, arrayOf<Any?>(), 100501,
                "com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_release(Landroid/media/MediaRecorder;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_start(recorder: android.media.MediaRecorder) {
            a_2.a(100502)
            if (a_2.a(recorder, arrayOf<Any?>(), 100502, "void", false, null).first as Boolean) {
                return
            }
            recorder.start()
            a_2.a(
                null, recorder, arrayOf<Any?>(), 100502,
                "com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_start(Landroid/media/MediaRecorder;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_stop(recorder: android.media.MediaRecorder) {
            a_2.a(100503)
            if (a_2.a(recorder, arrayOf<Any?>(), 100503, "void", false, null).first as Boolean) {
                return
            }
            recorder.stop()
            a_2.a(
                null, recorder, arrayOf<Any?>(), 100503,
                "com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_android_media_MediaRecorder_stop(Landroid/media/MediaRecorder;)V"
            )
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(
            method: Method,
            target: Any?,
            args: Array<Any?>
        ): Any? {
            a_2.a(110000)
            // target and args travel together in one array. A true first makes second the return
            // value with no reflective call, which the callers in this class cannot detect because
            // they ignore the result.
            val pair: Pair<*, *> = a_2.a(
                method, arrayOf<Any?>(target, args), 110000, "java.lang.Object", true,
                "com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            if (pair.first as Boolean) {
                return pair.second
            }
            // A throw inside the invoked MediaRecorder method arrives wrapped in
            // InvocationTargetException and skips the after-call a_2.a.
            val result = method.invoke(target, *args)
            a_2.a(
                result, method, arrayOf<Any?>(target, args),
                "com_bytedance_privtest_sensitive_api_microphone_MediaRecorder_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            return result
        }
    }
}
