/*
 * Turns an image Uri into a file-backed retrofit TypedFile for upload. getPath resolves a file
 * path, or copies the content into the cache when there is none. getTypedFileFromUri picks a PNG
 * or JPEG MIME type, and transformPNG2JPG re-encodes a PNG as a JPEG beside it. Failures are
 * logged and give null, or the unchanged input for the conversion.
 */
package com.galbevio.icity.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedFile;
import timber.log.Timber;

/**
 * Image files for multipart uploads.
 */
public class TypedFileUtils {

    /**
     * The file path of a file or content Uri; content without a file path is copied to the cache.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is also treated as a plain path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider's DATA column for a real path; when that query throws or yields
            // nothing, the code falls through to copying.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Timber.w(e, "no file path for %s", uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // The copy goes into the app cache under a name built from the current time.
            File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // This is the path of the finished copy; both streams are closed in the finally block.
            return file.getPath();
        } catch (Exception e) {
            Timber.e(e, "can not read %s", uri);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    public static TypedFile getTypedFileFromUri(Context context, Uri uri) {
        String path = getPath(context, uri);
        // The result is also null when the path names no existing file, for example a DATA path to
        // a deleted file.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        String type = context.getContentResolver().getType(uri);
        // PNG when the resolver says so or the path ends in .png in any case, otherwise JPEG:
        // "IMG.PNG" gives image/png, and "a.gif" gives image/jpeg.
        String mimeType = "image/png".equals(type) || path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        return new TypedFile(mimeType, new File(path));
    }

    /**
     * A PNG file converted to a JPEG in the cache; any other file as it is.
     */
    public static TypedFile transformPNG2JPG(TypedFile typedFile) {
        // Null passes through, and only image/png is converted.
        if (typedFile == null || !"image/png".equals(typedFile.mimeType())) {
            return typedFile;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(typedFile.file().getPath());
        // A file that cannot be decoded is returned as it is.
        if (bitmap == null) {
            return typedFile;
        }
        OutputStream out = null;
        try {
            // Same folder, with the extension swapped: "shot.PNG" becomes "shot.jpg", and a name
            // without .png just gets ".jpg" appended.
            File jpg = new File(typedFile.file().getParentFile(), typedFile.file().getName().replaceAll("(?i)\\.png$", "") + ".jpg");
            out = new FileOutputStream(jpg);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return new TypedFile("image/jpeg", jpg);
        } catch (Exception e) {
            Timber.e(e, "png to jpg failed");
            return typedFile;
        } finally {
            close(out);
        }
    }

    /**
     * Closes quietly and ignores close errors, since the result is already decided.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
