package com.ss.android.init.tasks

import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.writer_assistant_flutter.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionMaskTaskTest {
    @Test
    fun hintTextsAreTheStringsNotTheirIds() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.cameraDesc),
            PermissionKeeperManager.permissionHintContentMap["android.permission.CAMERA"])
        assertEquals(5, PermissionKeeperManager.permissionHintTitleMap.size)
    }
}
