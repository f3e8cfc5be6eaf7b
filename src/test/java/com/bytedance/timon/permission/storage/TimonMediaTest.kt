package com.bytedance.timon.permission.storage

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import bytedance.io.BdMediaItem
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.constant.TimonMediaType
import com.bytedance.timon.permission.storage.model.TimonMediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class TimonMediaTest {
    /** The media store of a device, kept in memory: rows by id (the files behind them are registered streams). */
    class TestMediaProvider : ContentProvider() {
        val rows = linkedMapOf<Long, ContentValues>()
        private var nextId = 1L

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
            return MatrixCursor(columns).apply {
                rows.forEach { (id, row) ->
                    addRow(columns.map { if (it == MediaStore.MediaColumns._ID) id else row.get(it) })
                }
            }
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = nextId++
            rows[id] = ContentValues(values)
            return ContentUris.withAppendedId(uri, id)
        }

        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?): Int {
            rows[ContentUris.parseId(uri)]?.putAll(values) ?: return 0
            return 1
        }

        override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int =
            if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

        override fun getType(uri: Uri): String? = null
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity

    private class Recorder<T : Any> : TimonMediaCallback<T> {
        val calls = mutableListOf<Pair<Int, T?>>()
        var message: String? = null
        override fun invoke(resultCode: Int, data: T?, message: String?) {
            this.message = message
            calls.add(resultCode to data)
        }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun queryMediaListsTheImagesOfTheStore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val provider = Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
        provider.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "cat.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })
        val callback = Recorder<List<BdMediaItem>>()

        TimonMedia.queryMedia(activity, MediaPickType.TYPE_IMAGE, info = TimonMedia.ExtraInfo("bpea-gallery"), callback = callback)

        assertEquals(ResultCode.RESULT_OK.value, callback.calls.single().first)
        assertEquals(listOf("cat.jpg"), callback.calls.single().second?.map { it.displayName })
    }

    @Test
    fun withoutPermissionAndNoRequestTheQueryAnswersNoPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val callback = Recorder<List<BdMediaItem>>()

        TimonMedia.queryMedia(activity, MediaPickType.TYPE_IMAGE,
            info = TimonMedia.ExtraInfo("bpea-gallery", autoRequestPermission = false), callback = callback)

        assertEquals(listOf(ResultCode.NoPermission.value to null), callback.calls)
    }

    @Test
    fun insertAlbumWritesTheBitmapIntoAPendingRowAndFinishesIt() {
        val provider = Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
        val written = ByteArrayOutputStream()
        val expected = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1)
        shadowOf(app.contentResolver).registerOutputStream(expected, written)
        val model = TimonMediaModel(TimonMediaType.IMAGE).apply {
            bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
            fileName = "avatar.png"
        }
        val callback = Recorder<Uri>()

        TimonMedia.insertAlbum(activity, model, TimonMedia.ExtraInfo("bpea-save"), callback)

        assertEquals(callback.message, ResultCode.RESULT_OK.value to expected, callback.calls.single())
        val row = provider.rows.getValue(1)
        assertEquals("avatar.png", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(0, row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        assertTrue(written.size() > 0)
    }

    @Test
    fun aFailedSaveCallsBackAndRemovesThePendingRow() {
        val model = TimonMediaModel(TimonMediaType.IMAGE).apply {
            file = File(app.cacheDir, "missing.jpg")
            fileName = "missing.jpg"
        }
        saveFailsAndLeavesNoRow(model)
    }

    @Test
    fun aSaveThatThrowsCallsBackAndRemovesThePendingRow() {
        val model = TimonMediaModel(TimonMediaType.IMAGE).apply {
            uri = Uri.fromFile(File(app.cacheDir, "missing.jpg"))
            fileName = "missing.jpg"
        }
        saveFailsAndLeavesNoRow(model)
    }

    @Test
    fun aCopyThatBreaksOffCallsBackAndRemovesThePendingRow() {
        val model = TimonMediaModel(TimonMediaType.IMAGE).apply {
            inputStream = object : InputStream() {
                override fun read(): Int = throw IOException("read failed")
            }
            fileName = "broken.jpg"
        }
        saveFailsAndLeavesNoRow(model)
    }

    /** Saving [model] calls back Unknown once and leaves no pending row in the media store. */
    private fun saveFailsAndLeavesNoRow(model: TimonMediaModel) {
        val provider = Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
        val dest = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1)
        shadowOf(app.contentResolver).registerOutputStream(dest, ByteArrayOutputStream())
        val callback = Recorder<Uri>()

        TimonMedia.insertAlbum(activity, model, TimonMedia.ExtraInfo("bpea-save"), callback)

        assertEquals(listOf(ResultCode.Unknown.value to null), callback.calls)
        assertTrue(provider.rows.isEmpty())
    }

    @Test
    fun aPartlyGrantedRequestWithRationaleIsDeniedWithoutTheSettingsDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, true)
        val callback = Recorder<List<BdMediaItem>>()

        TimonMedia.queryMedia(activity, MediaPickType.TYPE_IMAGE_AND_VIDEO,
            info = TimonMedia.ExtraInfo("bpea-gallery", autoLeadSystemSetting = true), callback = callback)
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(listOf(ResultCode.DeniedPermission.value to null), callback.calls)
    }
}
