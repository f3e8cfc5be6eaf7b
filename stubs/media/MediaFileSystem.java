package media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import bytedance.io.BdMediaItem;

/** Stand-in for the file-system library's media queries: reads the MediaStore tables. */
public final class MediaFileSystem {
    private MediaFileSystem() {
    }

    public static List<BdMediaItem> getImages(Context context, String selection, String[] selectionArgs,
                                              String sortOrder, int limit, int offset) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs, sortOrder, limit, offset);
    }

    public static List<BdMediaItem> getVideos(Context context, String selection, String[] selectionArgs,
                                              String sortOrder, int limit, int offset) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs, sortOrder, limit, offset);
    }

    public static List<BdMediaItem> getAudios(Context context, String selection, String[] selectionArgs,
                                              String sortOrder, int limit, int offset) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs, sortOrder, limit, offset);
    }

    private static List<BdMediaItem> query(Context context, Uri table, String selection, String[] selectionArgs,
                                           String sortOrder, int limit, int offset) {
        List<BdMediaItem> items = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(table, projection, selection, selectionArgs, sortOrder)) {
            if (cursor == null) {
                return items;
            }
            int skip = Math.max(offset, 0);
            while (cursor.moveToNext()) {
                if (skip > 0) {
                    skip--;
                    continue;
                }
                if (limit >= 0 && items.size() >= limit) {
                    break;
                }
                long id = cursor.getLong(0);
                items.add(new BdMediaItem(id, ContentUris.withAppendedId(table, id), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3), cursor.getLong(4)));
            }
        }
        return items;
    }
}
