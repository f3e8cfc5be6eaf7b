/*
 * Runs content-provider calls against the app's own authority and against the system contacts,
 * images, videos and calendars providers. Query and applyBatch calls go through private wrappers.
 * Each wrapper reports the call to SensitiveApiHook first and lets the hook supply the result. If
 * the hook does not, the wrapper calls the real ContentResolver method and reports the result
 * afterwards. Delete, insert, update and bulkInsert call the resolver directly and log any
 * exception instead of throwing it. Every query method closes its cursor in a finally block, so a
 * cursor is released even when logging fails.
 */
package com.bytedance.privtrust.sensitive.api.cprInfo;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import com.bytedance.helios.sdk.SensitiveApiHook;

import java.util.ArrayList;

public final class ContentProviderTest {

    /**
     * The single shared instance; the private constructor keeps other code from creating more.
     */
    public static final ContentProviderTest INSTANCE = new ContentProviderTest();
    private static final String AUTHORITY = "com.bytedance.privtrust.cpr";
    private static final String TAG = "BinderTest";
    private static final Uri URI_PERSON = Uri.parse("content://" + AUTHORITY + "/");
    private static final String[] EVENT_PROJECTION = new String[]{ // 日历表字段

            BaseColumns._ID,
            "account_name",
            "calendar_displayName",
            "ownerAccount"
    };
    /**
     * Positions of the columns in EVENT_PROJECTION: _ID at 0, account_name at 1,
     * calendar_displayName at 2 and ownerAccount at 3. Reordering that array requires changing
     * these.
     */
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;

    private ContentProviderTest() {
    }

    /**
     * Queries the _id and ct_t columns and closes the cursor without reading it. There is no
     * catch, so an exception from the hook or the provider propagates after the finally block runs
     * with a null cursor.
     */
    public final void getRemoteProvider(Context context) {
        Cursor cursor = null;
        try {
            cursor = queryHooked(context.getContentResolver(), URI_PERSON, new String[]{"_id", "ct_t"}, null, null, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows whose name equals "qqqq", passing the name as a bound argument rather than
     * inside the where string. Any exception is logged and swallowed.
     */
    public final void deleteRemoteProvider(Context context) {

        try {
            ContentResolver contentResolver = context.getContentResolver();
            String where = "name=?";
            String[] selectionArgs = new String[]{"qqqq"};
            contentResolver.delete(URI_PERSON, where, selectionArgs);//删除
        } catch (Exception e) {
            Log.e(TAG, "insertLocalProvider: ", e);
        }
    }

    /**
     * Inserts one row: name "qqqq", age 18, gender 1. A failure is only logged, so callers cannot
     * tell whether the row was written.
     */
    public final void insertRemoteProvider(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", "qqqq");
            contentValues.put("age", 18);
            contentValues.put("gender", 1);
            contentResolver.insert(URI_PERSON, contentValues);//插入
        } catch (Exception e) {
            Log.e(TAG, "insertLocalProvider: ", e);
        }
    }

    /**
     * Sets age 20 and gender 2 on every row named "qqqq". Name is written with the same value the
     * selection matches, so matched rows still match after the update.
     */
    public final void updateRemoteProvider(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", "qqqq");
            contentValues.put("age", 20);
            contentValues.put("gender", 2);
            String where = "name=?";
            String[] selectionArgs = new String[]{"qqqq"};
            contentResolver.update(URI_PERSON, contentValues, where, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "insertLocalProvider: ", e);
        }
    }

    /**
     * Sends three identical rows in a single bulkInsert call. A provider that does not override
     * bulkInsert receives them through the default one-by-one insert.
     */
    public final void bulkInsertRemoteProvider(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues[] values = new ContentValues[3];
            ContentValues contentValues1 = new ContentValues();
            contentValues1.put("name", "qqqq");
            contentValues1.put("age", 19);
            contentValues1.put("gender", 1);
            values[0] = contentValues1;
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("name", "qqqq");
            contentValues2.put("age", 19);
            contentValues2.put("gender", 1);
            values[1] = contentValues2;
            ContentValues contentValues3 = new ContentValues();
            contentValues3.put("name", "qqqq");
            contentValues3.put("age", 19);
            contentValues3.put("gender", 1);
            values[2] = contentValues3;
            contentResolver.bulkInsert(URI_PERSON, values);
        } catch (Exception e) {
            Log.e(TAG, "insertLocalProvider: ", e);
        }
    }

    /**
     * Builds an insert followed by an update. applyBatch runs operations in list order, so the
     * update comes after the insert. Building happens outside the try, so only failures of the
     * batch itself are caught and logged.
     */
    public final void applyBatchRemoteProvider(Context context) {

        ContentProviderOperation.Builder op1 = ContentProviderOperation.newInsert(URI_PERSON);
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("name", "qqqq");
        contentValues1.put("age", 19);
        contentValues1.put("gender", 1);
        op1.withValues(contentValues1);//添加插入数据操作

        ContentProviderOperation.Builder op2 = ContentProviderOperation.newUpdate(URI_PERSON);
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("name", "qqqq");
        contentValues2.put("age", 20);
        contentValues2.put("gender", 2);
        op2.withValues(contentValues2);//添加更新操作

        ContentResolver cr = context.getContentResolver();
        // Raw ArrayList, matching the raw parameter type of applyBatchHooked.
        ArrayList ops = new ArrayList();

        ops.add(op1.build());
        ops.add(op2.build());
        try {
            applyBatchHooked(cr, AUTHORITY, ops);
        } catch (Exception e) {
            Log.e(TAG, "applyBatchRemoteProvider: ", e);
        }
    }

    /**
     * Calls beforeInvoke with id 240015 and then asks intercept whether the hook handles the call.
     * If it does not, the wrapper runs the real applyBatch and passes the result, receiver and
     * arguments to afterInvoke. afterInvoke is skipped when the hook answers or when applyBatch
     * throws; OperationApplicationException and RemoteException reach the caller.
     */
    private static ContentProviderResult[] applyBatchHooked(ContentResolver contentResolver, String authority, ArrayList operations) throws OperationApplicationException, RemoteException {
        SensitiveApiHook.beforeInvoke(240015);

        // the hook may answer the call itself instead of the resolver
        Pair hookResult = SensitiveApiHook.intercept(contentResolver, new Object[]{authority, operations}, 240015, "android.content.ContentProviderResult[]", false, null);
        // The cast and unboxing require first to be a non-null Boolean. When it is true, second
        // must be a ContentProviderResult array or null.
        if ((Boolean) hookResult.first) {
            return (ContentProviderResult[]) hookResult.second;
        }
        ContentProviderResult[] result = contentResolver.applyBatch(authority, operations);
        // The long string names this wrapper's own call site together with the JVM descriptor of
        // the wrapped applyBatch call.
        SensitiveApiHook.afterInvoke(result, contentResolver, new Object[]{authority, operations}, 240015,
                "com_bytedance_privtrust_sensitive_api_cprInfo_ContentProviderTest_android_content_ContentResolver_applyBatch(Landroid/content/ContentResolver;Ljava/lang/String;Ljava/util/ArrayList;)[Landroid/content/ContentProviderResult;");
        return result;
    }

    /**
     * Queries every contact column with no selection or sort order. moveToFirst's result is
     * ignored, and the log prints the cursor object's string form, not any row values.
     */
    public final void getContacts(Context context) {
        Cursor contactsCursor = null;
        try {
            contactsCursor = (Cursor) queryHooked(context.getContentResolver(), ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (contactsCursor != null) {
                contactsCursor.moveToFirst();
                Log.d(TAG, "getContacts: " + contactsCursor);
            } else {
                Log.d(TAG, "getContacts: null");
            }
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
    }

    /**
     * Same query, move and log pattern as getContacts, applied to images on external storage.
     */
    public final void getPhotos(Context context) {
        Cursor photosCursor = null;
        try {
            photosCursor = (Cursor) queryHooked(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (photosCursor != null) {
                photosCursor.moveToFirst();
                Log.d(TAG, "getPhotos: " + photosCursor);
            } else {
                Log.d(TAG, "getPhotos: null");
            }
        } finally {
            if (photosCursor != null) {
                photosCursor.close();
            }
        }
    }

    /**
     * Same pattern again, applied to videos on external storage.
     */
    public final void getVideos(Context context) {
        Cursor videosCursor = null;
        try {
            videosCursor = (Cursor) queryHooked(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (videosCursor != null) {
                videosCursor.moveToFirst();
                Log.d(TAG, "getVideos: " + videosCursor);
            } else {
                Log.d(TAG, "getVideos: null");
            }
        } finally {
            if (videosCursor != null) {
                videosCursor.close();
            }
        }
    }

    /**
     * Same pattern, applied to the calendars table. The annotation marks KitKat as the minimum API
     * for callers.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void getCalendar(Context context) {
        Cursor calendarCursor = null;
        try {
            calendarCursor = (Cursor) queryHooked(context.getContentResolver(), CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            if (calendarCursor != null) {
                calendarCursor.moveToFirst();
                Log.d(TAG, "getCalendar: " + calendarCursor);
            } else {
                Log.d(TAG, "getCalendar: null");
            }
        } finally {
            if (calendarCursor != null) {
                calendarCursor.close();
            }
        }
    }

    /**
     * Returns the static array itself, so a caller that changes an element changes it for every
     * other user.
     */
    public final String[] getEVENT_PROJECTION() {
        return EVENT_PROJECTION;
    }

    /**
     * Query counterpart of applyBatchHooked, using hook id 240004 and the five query arguments in
     * the same order as ContentResolver.query. The result can be null, whether it comes from the
     * hook or from the resolver; each caller checks for null before using it.
     */
    private static Cursor queryHooked(ContentResolver contentResolver, Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SensitiveApiHook.beforeInvoke(240004);

        // the hook may answer the call itself instead of the resolver
        Pair hookResult = SensitiveApiHook.intercept(contentResolver, new Object[]{url, projection, selection, selectionArgs, sortOrder}, 240004, "android.database.Cursor", false, null);
        if ((Boolean) hookResult.first) {
            return (Cursor) hookResult.second;
        }
        Cursor cursor = contentResolver.query(url, projection, selection, selectionArgs, sortOrder);
        SensitiveApiHook.afterInvoke(cursor, contentResolver, new Object[]{url, projection, selection, selectionArgs, sortOrder}, 240004,
                "com_bytedance_privtrust_sensitive_api_cprInfo_ContentProviderTest_android_content_ContentResolver_query(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        return cursor;
    }
}
