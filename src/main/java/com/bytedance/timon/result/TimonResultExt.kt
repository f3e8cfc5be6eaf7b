/*
 * Lets a FragmentActivity or a Fragment launch an activity for a result, or register a restore
 * handler, through a TimonResultFragment held in its fragment manager. Launching calls
 * getOrInstall, so it works even before any such fragment exists. Restoring calls get and silently
 * does nothing when no fragment is present. Activities use the support fragment manager and
 * fragments use the child fragment manager.
 */
package com.bytedance.timon.result

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.restoreOnActivityResult(
    key: String,
    block: (Int, Intent?) -> Unit
) {
    TimonResultFragment
        .get(this.supportFragmentManager)
        ?.restoreOnActivityResult(key, block)
}

fun FragmentActivity.startActivityForResult(
    intent: Intent, cert: String? = null, callback: ResultCallback<Pair<Int, Intent?>>
) {
    TimonResultFragment
        .getOrInstall(this.supportFragmentManager)
        .startActivityForResultInner(intent, cert, callback)
}


fun Fragment.restoreOnActivityResult(
    key: String,
    block: (Int, Intent?) -> Unit
) {
    TimonResultFragment
        .get(this.childFragmentManager)
        ?.restoreOnActivityResult(key, block)
}

fun Fragment.startActivityForResult(
    intent: Intent, cert: String? = null, callback: ResultCallback<Pair<Int, Intent?>>
) {
    TimonResultFragment
        .getOrInstall(this.childFragmentManager)
        .startActivityForResultInner(intent, cert, callback)
}
