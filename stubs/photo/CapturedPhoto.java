package photo;

import android.graphics.Bitmap;
import android.media.ExifInterface;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** A taken ID photo and its EXIF data (null when none could be read). */
public class CapturedPhoto {
    public final Bitmap bitmap;
    public final ExifInterface exif;

    public CapturedPhoto(Bitmap bitmap, ExifInterface exif) {
        this.bitmap = bitmap;
        this.exif = exif;
    }
}
