/*
 * Links activity results to string keys across a recreation of the host, so a result that arrives
 * after a rebuild can still reach a handler registered by key. bindKeyToRc ties a key to a request
 * code in two maps. onSaveInstanceState writes those pairs to the Bundle, and onCreate reads them
 * back. After a recreate, whichever of onActivityResult and restoreOnActivityResult runs first
 * parks its half: the result by request code, or the handler by key. The one that runs second
 * delivers the result. When onCreate gets a null Bundle, both methods do nothing from then on.
 */
package com.bytedance.timon.result

import android.content.Intent
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

internal class TimonRestoreManager {
    private val pendingActivityResult = ConcurrentHashMap<Int, Pair<Int, Intent?>>()
    private val keyToRc = ConcurrentHashMap<String, Int>()
    private val rcToKey = ConcurrentHashMap<Int, String>()
    private val restoreActivityResultActions = ConcurrentHashMap<String, (Int, Intent?) -> Unit>()
    /**
     * Starts true and is set false only by onCreate with a null Bundle, so results that arrive
     * before onCreate runs are still handled.
     */
    private var isFromRecreate = true

    /**
     * Removes every trace of a key: its handler, both mappings, and any result parked under its
     * request code.
     */
    private fun clearKey(key: String) {
        val rc = keyToRc[key]
        restoreActivityResultActions.remove(key)

        keyToRc.remove(key)
        if (rc != null) {
            pendingActivityResult.remove(rc)
            rcToKey.remove(rc)
        }
    }

    fun bindKeyToRc(key: String, rc: Int) {
        // Clearing first drops the old request code's entries, so rebinding a key from 5 to 7
        // leaves nothing stale under 5.
        clearKey(key)

        keyToRc[key] = rc
        rcToKey[rc] = key
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isFromRecreate) {
            return
        }

        val key = rcToKey[requestCode]
        val action = if (key == null) {
            null
        } else {
            restoreActivityResultActions.remove(key)
        }

        if (action != null) {
            action.invoke(resultCode, data)
            clearKey(key!!)
        } else {
            // No handler is waiting yet, so the result stays here until restoreOnActivityResult
            // asks for its key.
            pendingActivityResult[requestCode] = Pair(resultCode, data)
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            isFromRecreate = false
            return
        }

        val notCompleteRingRcs =
            savedInstanceState.getIntegerArrayList(KEY_COMPONENT_ACTIVITY_REGISTERED_RCS)
        val notCompleteRingKeys =
            savedInstanceState.getStringArrayList(KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS)

        if (notCompleteRingKeys != null
            && notCompleteRingRcs != null
        ) {
            for (i in notCompleteRingKeys.indices) {
                // Pairs the two lists by index, matching the order in which onSaveInstanceState
                // wrote them.
                rcToKey[notCompleteRingRcs[i]] = notCompleteRingKeys[i]
                keyToRc[notCompleteRingKeys[i]] = notCompleteRingRcs[i]
            }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Saves the request codes and keys as two parallel lists, which onCreate reads back by
        // index.
        outState.putIntegerArrayList(
            KEY_COMPONENT_ACTIVITY_REGISTERED_RCS,
            ArrayList(rcToKey.keys)
        )
        outState.putStringArrayList(
            KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS,
            ArrayList(rcToKey.values)
        )
    }

    fun restoreOnActivityResult(key: String, block: (Int, Intent?) -> Unit) {
        if (!isFromRecreate) {
            return
        }

        val rc = keyToRc[key]
        val activityResult = if (rc == null) {
            null
        } else {
            pendingActivityResult.remove(rc)
        }

        if (activityResult != null) {
            // A parked result exists, so it is delivered now and the key is cleared, which makes
            // the handler run once.
            block.invoke(activityResult.component1(), activityResult.component2())
            clearKey(key)
        } else {
            // No result yet, so the handler waits for onActivityResult to bring the matching
            // request code.
            restoreActivityResultActions[key] = block
        }
    }


    companion object {
        private const val KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS =
            "KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS_EZ"

        private const val KEY_COMPONENT_ACTIVITY_REGISTERED_RCS =
            "KEY_COMPONENT_ACTIVITY_REGISTERED_RCS_EZ"
    }
}
