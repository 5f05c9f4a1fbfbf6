package com.galbevio.icity.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galbevio.icity.BootstrapApplication;

import java.io.File;
import java.io.FileOutputStream;

import timber.log.Timber;

/**
 * Photos: capture/pick intents, files for them, compressing and square cropping.
 */
public class ImageUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * A new file for a photo in the app's pictures folder (a file Uri).
     */
    public static Uri getOutputMediaFileUri(int type) {
        // Each call makes a new file name from the current time in milliseconds.
        return Uri.fromFile(newImageFile());
    }

    private static File newImageFile() {
        Context context = BootstrapApplication.getInstance();
        // Null when external storage is unavailable, in which case the app's internal files folder
        // is used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A chooser between the gallery and the camera; the camera writes to output.
     */
    public static Intent getImagePickIntent(Context context, Uri output) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        Intent chooser = Intent.createChooser(pick, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooser;
    }

    /**
     * Writes the image at src to dst as a JPEG of at most 1280 px a side; src may equal dst.
     */
    public static void compressImage(String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // The decoder uses powers of two as sample sizes. A 4000x3000 image gives 4000/2 = 2000 >
        // 1280, then 4000/4 = 1000, so sample 4 and about 1000x750. If the bounds cannot be read,
        // the sizes are negative and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // src is fully decoded into memory before dst is opened, which is why both may be the same
        // path.
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            Timber.e("can not decode %s", src);
            // On failure dst is left untouched and the caller gets no error.
            return;
        }
        write(bitmap, new File(dst));
    }

    /**
     * Saves the bitmap cropped square to a new file; its path, or null.
     */
    public static String saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = newImageFile();
        return write(imageCropSquare(bitmap), file) ? file.getPath() : null;
    }

    /**
     * The centred square of the bitmap.
     */
    public static Bitmap imageCropSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The excess is split evenly: 1200x800 gives side 800 and offsets 200 and 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    private static boolean write(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 85. compress returns false when it fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            Timber.e(e, "can not write %s", file);
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
