package bytedance.io;

import android.net.Uri;

/** Stand-in for the file-system library's media row: one MediaStore item. */
public class BdMediaItem {
    public final long id;
    public final Uri uri;
    public final String displayName;
    public final String mimeType;
    public final long size;
    public final long dateAdded;

    public BdMediaItem(long id, Uri uri, String displayName, String mimeType, long size, long dateAdded) {
        this.id = id;
        this.uri = uri;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.dateAdded = dateAdded;
    }

    @Override
    public String toString() {
        return "BdMediaItem(" + uri + ", " + displayName + ", " + mimeType + ")";
    }
}
