package com.bytedance.timon.result

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bytedance.timonbase.TimonTokenStack
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A fragment without a view that makes permission and activity-result requests for its host and
 * hands each answer to the request's callback. An activity result that comes back after the host
 * was recreated (its callback gone) is kept by a TimonRestoreManager, under the request's cert as
 * key, until restoreOnActivityResult asks for it.
 */
@Suppress("DEPRECATION")
class TimonResultFragment : Fragment() {

    private val permissionCallbacks = ConcurrentHashMap<Int, Pair<List<String>, ResultCallback<Array<String>>>>()
    private val activityCallbacks = ConcurrentHashMap<Int, ResultCallback<Pair<Int, Intent?>>>()
    private val restoreManager = TimonRestoreManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreManager.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        restoreManager.onSaveInstanceState(outState)
    }

    /** Calls back with the permissions that are granted; the missing ones are asked for first. */
    fun requestPermissionsInner(permissions: MutableList<String>, cert: String?, callback: ResultCallback<Array<String>>) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.invoke(permissions.toTypedArray())
            return
        }
        val rc = nextRequestCode()
        permissionCallbacks[rc] = permissions.toList() to callback
        withCert(cert) { requestPermissions(missing.toTypedArray(), rc) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val (asked, callback) = permissionCallbacks.remove(requestCode) ?: return
        val granted = asked.filter { p ->
            val index = permissions.indexOf(p)
            if (index >= 0) grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
            else ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED
        }
        callback.invoke(granted.toTypedArray())
    }

    fun startActivityForResultInner(intent: Intent, cert: String?, callback: ResultCallback<Pair<Int, Intent?>>) {
        val rc = nextRequestCode()
        activityCallbacks[rc] = callback
        cert?.let { restoreManager.bindKeyToRc(it, rc) }
        withCert(cert) { startActivityForResult(intent, rc) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callback = activityCallbacks.remove(requestCode)
        if (callback != null) {
            callback.invoke(resultCode to data)
        } else {
            restoreManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Runs [block] with the result of the request made under [key] before the host was recreated. */
    fun restoreOnActivityResult(key: String, block: (Int, Intent?) -> Unit) {
        restoreManager.restoreOnActivityResult(key, block)
    }

    private inline fun withCert(cert: String?, block: () -> Unit) {
        if (cert == null) return block()
        TimonTokenStack.push(cert)
        try {
            block()
        } finally {
            TimonTokenStack.pop(cert)
        }
    }

    companion object {
        private const val TAG = "TimonResultFragment"

        private val requestCode = AtomicInteger((System.currentTimeMillis() % 0x7FFF).toInt())

        /** Fragment request codes must fit in 16 bits. */
        private fun nextRequestCode(): Int = requestCode.incrementAndGet() and 0xFFFF

        @JvmStatic
        fun get(fragmentManager: FragmentManager): TimonResultFragment? =
            fragmentManager.findFragmentByTag(TAG) as? TimonResultFragment

        /** The installed fragment, or a new one added at once; [allowStateLoss] lets that happen after the host saved its state. */
        @JvmStatic
        @JvmOverloads
        fun getOrInstall(fragmentManager: FragmentManager, allowStateLoss: Boolean = false): TimonResultFragment {
            get(fragmentManager)?.let { return it }
            val fragment = TimonResultFragment()
            val transaction = fragmentManager.beginTransaction().add(fragment, TAG)
            if (allowStateLoss) transaction.commitNowAllowingStateLoss() else transaction.commitNow()
            return fragment
        }
    }
}
