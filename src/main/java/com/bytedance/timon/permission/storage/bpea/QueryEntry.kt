/*
 * Provides ContentResolver.query extensions that take a cert string, push it on TimonTokenStack
 * for the duration of the query, and send the call through a private queryHooked helper. Each
 * helper first hands the resolver, an argument array and a JVM method descriptor to
 * HeliosApiHook.preInvoke. If the result reports an interception, its stored value is returned as
 * the cursor and the platform query is skipped.
 */
package com.bytedance.timon.permission.storage.bpea

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal

import androidx.annotation.RequiresApi

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.timonbase.TimonTokenStack

fun ContentResolver.query(
        cert: String,
        uri: Uri,
        projection: Array<String>? = null,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        sortOrder: String? = null,
        signal: CancellationSignal? = null
): Cursor? {
  // The pop is in finally, so the same cert is removed whether the query returns normally, is
  // intercepted or throws.
  try {
    TimonTokenStack.push(cert)
    return queryHooked(this, uri, projection, selection, selectionArgs, sortOrder, signal)
  } finally {
    TimonTokenStack.pop(cert)
  }
}

/**
 * The Bundle-based platform query overload exists only from API 26, so this overload carries the
 * same requirement.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun ContentResolver.query(
        cert: String,
        uri: Uri,
        projection: Array<String>? = null,
        queryBundle: Bundle,
        signal: CancellationSignal? = null
): Cursor? {
  try {
    TimonTokenStack.push(cert)
    return queryHooked(this, uri, projection, queryBundle, signal)
  } finally {
    TimonTokenStack.pop(cert)
  }
}

private fun queryHooked(
    resolver: ContentResolver,
    uri: Uri,
    projection: Array<String>?,
    queryBundle: Bundle?,
    signal: CancellationSignal?
): Cursor? {
  // The array order must match the descriptor in ExtraInfo (Uri, String[], Bundle,
  // CancellationSignal), because entries line up with the descriptor by position. Only the array
  // and the descriptor differ from the six-argument helper.
  val returnResult =
      HeliosApiHook().preInvoke(
              240004,
              "android/content/ContentResolver",
              "query",
              resolver,
              arrayOf(uri, projection, queryBundle, signal),
              "android.database.Cursor",
              ExtraInfo(false,
                                    "(Landroid/net/Uri;" +
                                        "[Ljava/lang/String;" +
                                        "Landroid/os/Bundle;" +
                                        "Landroid/os/CancellationSignal;)" +
                                        "Landroid/database/Cursor;")
      )
  if (returnResult.isIntercept) {
    // The cast is to Cursor?, so an intercepted null comes back as null. A value of any other type
    // would throw ClassCastException.
    return returnResult.getReturnValue() as Cursor?
  }
  return resolver.query(uri, projection, queryBundle, signal)
}

private fun queryHooked(
        resolver: ContentResolver,
        uri: Uri,
        projection: Array<String>? = null,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        sortOrder: String? = null,
        signal: CancellationSignal? = null
): Cursor? {
  // The array mirrors the descriptor: Uri, String[], String, String[], String, then
  // CancellationSignal.
  val returnResult =
      HeliosApiHook().preInvoke(
              240004,
              "android/content/ContentResolver",
              "query",
              resolver,
              arrayOf(uri, projection, selection, selectionArgs, sortOrder, signal),
              "android.database.Cursor",
              ExtraInfo(false,
                                    "(Landroid/net/Uri;" +
                                        "[Ljava/lang/String;" +
                                        "Ljava/lang/String;" +
                                        "[Ljava/lang/String;" +
                                        "Ljava/lang/String;" +
                                        "Landroid/os/CancellationSignal;)" +
                                        "Landroid/database/Cursor;")
      )
  if (returnResult.isIntercept) {
    return returnResult.getReturnValue() as Cursor?
  }
  // This line is reached only when the hook did not intercept, and it runs the platform query with
  // the original arguments.
  return resolver.query(uri, projection, selection, selectionArgs, sortOrder, signal)
}
