/*
 * Collects helpers for runtime permission checks, navigation and toasts, deliberate hangs and
 * crashes, delayed or repeated execution in the background, first-run flags and output file paths.
 * The four first-run methods share one SharedPreferences file, and a key that was never written
 * reads as a first run. The path helpers all build on getWorkSpace, so each generated file lands
 * directly in the external cache directory. Delayed and repeated execution each start their own
 * thread and return to the caller at once.
 */
package com.bytedance.privtrust.base_component.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlin.concurrent.thread

object Utils {
    // codes of request code
    const val CODE_REQUEST_PERMISSIONS: Int = 0x1
    const val CODE_REQUEST_SCREEN_RECORDING: Int = 0x2
    const val CODE_REQUEST_SCREENSHOT: Int = 0x3

    // id of the foreground notification
    const val CODE_FOREGROUND_NOTIFICATION_ID: Int = 0x4

    // log tag
    const val TAG_PRIV_TRUST = "PrivTrustTest-->>"

    @JvmStatic
    fun checkPermission(activity: AppCompatActivity, permissionNeeded: Array<String>): Boolean {
        if (permissionNeeded.isEmpty()) {
            return true
        }

        if (!areAllPermissionsGranted(activity, permissionNeeded)) {
            // Background location gets an explanatory dialog first. Choosing Cancel only dismisses
            // it, so nothing is requested.
            if (permissionNeeded.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                AlertDialog.Builder(activity)
                    .setTitle("Background location permission")
                    .setMessage("Allow location permission to get location updates in background")
                    .setPositiveButton("Allow") { dialog, which ->
                        ActivityCompat.requestPermissions(
                            activity,
                            permissionNeeded,
                            CODE_REQUEST_PERMISSIONS
                        )
                    }
                    .setNegativeButton("Cancel") { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            } else {
                ActivityCompat.requestPermissions(
                    activity,
                    permissionNeeded,
                    CODE_REQUEST_PERMISSIONS
                )
            }
        }
        // requestPermissions is asynchronous, so this check reports the state at call time. A
        // first call with missing permissions returns false, and the user's answer arrives later
        // in onRequestPermissionsResult under CODE_REQUEST_PERMISSIONS.
        return areAllPermissionsGranted(activity, permissionNeeded)
    }

    @JvmStatic
    fun areAllPermissionsGranted(activity: AppCompatActivity, listOfPermission: Array<String>): Boolean {
        listOfPermission.forEach {
            // Stops at the first permission not granted; an empty array returns true.
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun startActivity(context: Context?, activityClass: Class<*>) {
        val intent = Intent(context, activityClass)
        context?.startActivity(intent)
    }

    @JvmStatic @JvmOverloads
    fun makeToast(context: Context, text: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun onSDKVersionLimitation(context: Context, SDKLimit: Int) {
        // With SDK_INT 28 and SDKLimit 29 the toast reads: Current SDK version is 28. Feature is
        // not available until SDK version 29.
        makeToast(
            context,
            "Current SDK version is ${Build.VERSION.SDK_INT}. Feature is not available until SDK version $SDKLimit."
        )
    }

    // sleep then execute method
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @JvmStatic @JvmOverloads
    fun delayExecution(function: () -> Any?, gap: Long = 1000) {
        // Runs on a new thread that is already started, so the caller returns at once and function
        // runs about gap milliseconds later, off the main thread.
        thread(true) {
            Thread.sleep(gap)
            // Prepares a Looper on this thread so function can create objects that need one here.
            Looper.prepare()
            function()
            // Because the Looper quits before loop starts, loop only handles messages already due
            // and then returns, which lets the thread end.
            Looper.myLooper()?.quitSafely()
            Looper.loop()
        }
    }

    @JvmStatic
    fun sleep(millis: Long) {
        SystemClock.sleep(millis)
    }

    @JvmStatic
    fun anrSimulation() {
        Log.i(TAG_PRIV_TRUST, "ANR simulation")
        // Spins forever and never returns. On the main thread this blocks all UI and input
        // handling.
        while(true) {

        }
    }

    @JvmStatic
    fun crashSimulation() {
        Log.i(TAG_PRIV_TRUST, "ANR simulation")
        // Throws Error rather than Exception, so catch blocks that only handle Exception let it
        // through.
        throw Error("This is a deliberate crash simulation.")
    }

    // repeat running function
    @JvmStatic @JvmOverloads
    fun repeatExecution(
        function: () -> Any?,
        gap: Long = 200,
        repeat: Int = 10
    ) {
        thread(true) {
            // With the defaults, function runs 10 times with a 200 ms sleep after each call, the
            // last one included, for about 2 seconds in all. A repeat of 0 or less runs nothing.
            for (i in 1..repeat) {
                function()
                Thread.sleep(gap)
            }
        }
    }

    @JvmStatic
    fun setActivityFirstRunStatus(context: Context, key: String, firstRun: Boolean) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("ActivityFirstRunWhenColdStart", Context.MODE_PRIVATE)
        // commit writes synchronously before returning.
        sharedPreferences.edit().putBoolean(key, firstRun).commit()
    }

    @JvmStatic
    fun getActivityFirstRunStatus(context: Context, key: String): Boolean {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("ActivityFirstRunWhenColdStart", Context.MODE_PRIVATE)
        // A key never written defaults to true, so every activity counts as a first run until its
        // flag is set to false.
        return sharedPreferences.getBoolean(key, true)
    }

    @JvmStatic
    fun resetAllActivityFirstRunStatus(context: Context) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("ActivityFirstRunWhenColdStart", Context.MODE_PRIVATE)
        // Only keys already stored are reset, each with its own commit. Keys never written need
        // nothing, since they already read as true.
        sharedPreferences.all.keys.forEach { key ->
            sharedPreferences.edit().putBoolean(key, true).commit()
        }
    }

    @JvmStatic
    fun checkHasSharedPreferences(context: Context, key: String): Boolean {
        context.getSharedPreferences("ActivityFirstRunWhenColdStart", Context.MODE_PRIVATE).let {
            // Lets callers tell a key that was never written from one explicitly set to true,
            // which getActivityFirstRunStatus cannot do.
            return it.contains(key)
        }
    }

    @JvmStatic
    fun getWorkSpace(context: Context) = "${context.externalCacheDir!!.absolutePath}/"

    @JvmStatic @JvmOverloads
    fun getVideoAddress(context: Context, suffix: String = "") =
        "${getWorkSpace(context)}test${if (suffix != "") "_" else ""}${suffix}.mp4"

    @JvmStatic @JvmOverloads
    fun getScreenshotAddress(context: Context, suffix: String = "") =
        "${getWorkSpace(context)}test${if (suffix != "") "_" else ""}${suffix}.png"

    @JvmStatic @JvmOverloads
    fun getAudioRecordAddress(context: Context, suffix: String = "") =
        "${getWorkSpace(context)}test${if (suffix != "") "_" else ""}${suffix}.3gp"
}
