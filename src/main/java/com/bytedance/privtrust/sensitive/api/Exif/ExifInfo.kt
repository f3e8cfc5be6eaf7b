/*
 * Performs location-related media metadata reads against bundled asset files, each as a direct
 * call or through Java reflection on the same public method. Every method first checks
 * permissionNeeded through Utils.checkPermission and returns silently when the check fails. The
 * EXIF reads share one ExifInterface built over privtrust.jpg, and the video read uses one
 * MediaMetadataRetriever over privtrust.mp4. All results are discarded; each method's
 * SensitiveAPIAnnotation names the platform class and method it calls.
 */
package com.bytedance.privtrust.sensitive.api.Exif

import android.content.Context
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils
import java.lang.reflect.InvocationTargetException

class ExifInfo constructor(
    private val context: Context
) : SensitiveAPIModule(
    context
) {
    /**
     * Both assets are opened while the object is constructed, so a missing asset makes
     * construction itself throw.
     */
    private val assetsForJpg = context.assets.open("privtrust.jpg")
    private val assetsForMp4 = context.assets.openFd("privtrust.mp4")
    /**
     * The ExifInterface constructor that takes an InputStream exists only from API 24, hence the N
     * requirement.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.N)
    private val exifInterface = ExifInterface(assetsForJpg)
    private val mediaMetadataRetriever = MediaMetadataRetriever()
    @Suppress("UNCHECKED_CAST")
    @RequiresApi(android.os.Build.VERSION_CODES.Q)
    @SensitiveAPIAnnotation(
        apiID = 100020,
        methodVal = "getAttribute",
        moduleVal = "android.media.ExifInterface",
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getAttribute(reflect: Boolean = false) {
        // The cast requires the context to be an AppCompatActivity; any other context throws
        // ClassCastException before the permission check runs.
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) return
        if (!reflect) {
            exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)
        } else {
            // getMethod with a String parameter type selects the one-argument public overload, and
            // invoke uses exifInterface as the receiver; an exception thrown inside arrives
            // wrapped in InvocationTargetException.
            ExifInterface::class.java.getMethod(
                "getAttribute",
                String::class.java
            ).invoke(
                exifInterface,
                ExifInterface.TAG_GPS_DATESTAMP
            )
        }

    }

    @Suppress("UNCHECKED_CAST")
    @RequiresApi(android.os.Build.VERSION_CODES.Q)
    @SensitiveAPIAnnotation(
        apiID = 100021,
        methodVal = "getAttributeDouble",
        moduleVal = "android.media.ExifInterface",
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getAttributeDouble(reflect: Boolean = false) {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) return
        if (!reflect) {
            // Returns the 0.0 default when the tag is absent or cannot be read as a double.
            exifInterface.getAttributeDouble(ExifInterface.TAG_GPS_DATESTAMP, 0.0)
        } else {
            ExifInterface::class.java.getMethod(
                "getAttributeDouble",
                String::class.java,
                Double::class.java
            ).invoke(
                exifInterface,
                ExifInterface.TAG_GPS_DATESTAMP,
                0.0
            )
        }

    }

    @Suppress("UNCHECKED_CAST")
    @RequiresApi(android.os.Build.VERSION_CODES.Q)
    @SensitiveAPIAnnotation(
        apiID = 100022,
        methodVal = "getAttributeInt",
        moduleVal = "android.media.ExifInterface",
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getAttributeInt(reflect: Boolean = false) {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) return
        if (!reflect) {
            // A value of 1 is returned when the orientation tag is absent.
            exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
        } else {
            ExifInterface::class.java.getMethod(
                "getAttributeInt",
                String::class.java,
                Int::class.java
            ).invoke(
                exifInterface,
                ExifInterface.TAG_ORIENTATION,
                1
            )
        }

    }

    @Suppress("UNCHECKED_CAST")
    @RequiresApi(android.os.Build.VERSION_CODES.Q)
    @SensitiveAPIAnnotation(
        apiID = 100019,
        methodVal = "getLatLong",
        moduleVal = "android.media.ExifInterface",
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getLatLong(reflect: Boolean = false) {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) return
        // getLatLong writes latitude into index 0 and longitude into index 1 only when the image
        // has GPS tags, so the third slot stays 0.
        val latLong = FloatArray(3)
        if (!reflect) {
            exifInterface.getLatLong(latLong)
        } else {
            ExifInterface::class.java.getMethod(
                "getLatLong",
                FloatArray::class.java
            ).invoke(
                exifInterface,
                latLong
            )
        }

    }

    @Suppress("UNCHECKED_CAST")
    @SensitiveAPIAnnotation(
        apiID = 100023,
        methodVal = "extractMetadata",
        moduleVal = "android.media.MediaMetadataRetriever",
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun extractMetadata(reflect: Boolean = false) {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) return
        if (!reflect) {
            // The offset and length pick the mp4 bytes out of the asset file descriptor, because
            // an asset may sit inside a larger file.
            mediaMetadataRetriever.setDataSource(
                assetsForMp4.fileDescriptor,
                assetsForMp4.startOffset,
                assetsForMp4.length
            )
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } else {
            // Only the direct branch sets the data source, so the reflective call works on a
            // retriever prepared by an earlier direct call.
            val cls = (MediaMetadataRetriever::class.java!!)
            cls.getMethod(
                "extractMetadata",
                java.lang.Integer.TYPE
            ).invoke(
                mediaMetadataRetriever,
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
        }

    }

}
