package com.bytedance.timon.result

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import com.bytedance.timon.result.permission.TimonPermission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimonResultTest {
    private val app = RuntimeEnvironment.getApplication()
    private val camera = Manifest.permission.CAMERA
    private val audio = Manifest.permission.RECORD_AUDIO

    @Test
    fun aResultThatArrivesAfterTheActivityWasRecreatedReachesTheRestoreBlock() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val first = controller.get()
        var direct: Pair<Int, Intent?>? = null
        first.startActivityForResult(Intent("com.example.PICK"), "bpea-pick") { direct = it }
        val requestCode = shadowOf(first).nextStartedActivityForResult.requestCode

        controller.recreate()
        val second = controller.get()
        assertNotSame(first, second)
        shadowOf(second).callOnActivityResult(requestCode, Activity.RESULT_OK, Intent().putExtra("picked", "a.jpg"))
        var restored: Pair<Int, String?>? = null
        second.restoreOnActivityResult("bpea-pick") { code, data -> restored = code to data?.getStringExtra("picked") }

        assertEquals(null, direct)
        assertEquals(Activity.RESULT_OK to "a.jpg", restored)
    }

    @Test
    fun aResultWithoutRecreationGoesToTheCallback() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: Pair<Int, Intent?>? = null
        val intent = Intent("com.example.PICK")
        activity.startActivityForResult(intent, "bpea-pick") { result = it }

        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        assertEquals(Activity.RESULT_CANCELED, result?.first)
    }

    @Test
    fun aPermissionRequestReportsWhatWasGrantedAndWhatWasDenied() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var answer: Triple<Boolean, List<String>, List<String>>? = null
        TimonPermission.with(activity, "bpea-record").permissions(arrayOf(camera, audio)).request { all, granted, denied ->
            answer = Triple(all, granted.toList(), denied.toList())
        }
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(camera, audio), request.requestedPermissions)

        shadowOf(app).grantPermissions(camera)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))

        assertEquals(Triple(false, listOf(camera), listOf(audio)), answer)
    }

    @Test
    fun whenAllAreHeldTheRequestAnswersAtOnceAllGranted() {
        shadowOf(app).grantPermissions(camera)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var all = false
        TimonPermission.with(activity).permissions(camera).request { allGranted, _, _ -> all = allGranted }

        assertTrue(all)
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun isGrantedAndIsAllGrantedAskTheSystem() {
        shadowOf(app).grantPermissions(camera)
        shadowOf(app).denyPermissions(audio)

        assertTrue(TimonPermission.isGranted(app, camera))
        assertFalse(TimonPermission.isGranted(app, audio))
        assertFalse(TimonPermission.isAllGranted(app, camera, audio))
        assertTrue(TimonPermission.isAllGranted(app, camera))
    }
}
