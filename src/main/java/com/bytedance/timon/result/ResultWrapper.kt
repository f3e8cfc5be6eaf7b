/*
 * Defers installing a TimonResultFragment until the first request and then forwards permission and
 * activity-result requests to it. The host is either an Activity or a Fragment, and the
 * constructor chosen sets exactly one of them. An Activity is cast to FragmentActivity and uses
 * its support fragment manager, while a Fragment uses its child fragment manager.
 */
package com.bytedance.timon.result

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ResultWrapper {

    private var androidXFragment: TimonResultFragment? = null
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    @Volatile
    private var hasInit = false

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * Runs at most once per wrapper. hasInit is set before the lookup, so if getOrInstall throws,
     * a later call never retries it.
     */
    private fun tryInit() {
        if (hasInit) {
            return
        }
        hasInit = true
        androidXFragment = if (activity != null) {
            // An Activity that is not a FragmentActivity fails this cast with a
            // ClassCastException.
            TimonResultFragment.getOrInstall((activity as FragmentActivity).supportFragmentManager, true)
        } else {
            TimonResultFragment.getOrInstall(fragment!!.childFragmentManager, true)
        }
    }

    fun requestPermissionsInner(
        permissions: MutableList<String>,
        cert: String? = null,
        callback: ResultCallback<Array<String>>
    ) {
        tryInit()

        if (androidXFragment != null) {
            androidXFragment!!.requestPermissionsInner(permissions, cert, callback)
        }
    }

    fun startActivityForResultInner(
        intent: Intent, cert: String? = null, callback: ResultCallback <Pair<Int, Intent?>>
    ) {
        tryInit()
        if (androidXFragment != null) {
            androidXFragment!!.startActivityForResultInner(intent, cert, callback)
        }
    }

}
