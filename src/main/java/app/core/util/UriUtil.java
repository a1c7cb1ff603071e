/*
 * Maps each key to a JPEG in thumbnailDir, named by the hex of the key's hashCode; thumbnailDir
 * must be set before any call. For example, a hashCode of 255 gives ff.jpg, and one of -1 gives
 * ffffffff.jpg. saveThumbnail writes at quality 85, creates the directory when needed and logs a
 * failed write. isCached looks under a Uri's string form, so a thumbnail must be saved under that
 * same string to be found.
 */
package app.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Stored thumbnails: one JPEG a key (a file's address, or a name) in thumbnailDir. */
public class UriUtil {
    public static File thumbnailDir;

    public static File thumbnailFile(String key) {
        // Keys whose hashCodes are equal share one file.
        return new File(thumbnailDir, Integer.toHexString(key.hashCode()) + ".jpg");
    }

    public static boolean isCached(Uri uri) {
        return thumbnailFile(uri.toString()).exists();
    }

    /** A video's frame, or the picture itself; null for anything else. */
    public static Bitmap loadThumbnail(String uri) {
        String path = Uri.parse(uri).getPath();
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return bitmap != null ? bitmap : BitmapFactory.decodeFile(path);
    }

    public static void saveThumbnail(Bitmap bitmap, String uri) {
        if (bitmap == null) {
            return;
        }
        thumbnailDir.mkdirs();
        try (OutputStream out = new FileOutputStream(thumbnailFile(uri))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
