/*
 * Fluent loader used as with(ctx).load(url).into(view): the builder only stores the context and
 * URL. into starts a new SafeAsyncTask on each call, which saves the image through
 * CachedImageUtils, decodes the saved file and hands the bitmap to the view.
 */
package com.galbevio.icity.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.widget.ImageView;

import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ViewUtils;

public class GalbevioImageLoader {

    public GalbevioImageLoader(Context ctx) {
        this.ctx = ctx;
    }

    Context ctx;
    String imageUrl;

    public static GalbevioImageLoader with(Context ctx) {
        return new GalbevioImageLoader(ctx);
    }

    public GalbevioImageLoader load(@NonNull String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @UiThread
    public void into(@NonNull final ImageView imageView) {
        if (ctx == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (imageView == null) {
            throw new IllegalArgumentException("imageView can not be null");
        }

        SafeAsyncTask<Bitmap> task = new SafeAsyncTask<Bitmap>() {
            // The anonymous task reads the imageUrl field when it runs, so calling load again on
            // the same loader before then changes which image is fetched.
            @Override
            public Bitmap call() throws Exception {
                String filePath = CachedImageUtils.saveImageFile(imageUrl);
                if (filePath != null) {
                    // A null path from saveImageFile yields a null bitmap, and decodeFile also
                    // returns null for a file it cannot decode.
                    return BitmapFactory.decodeFile(filePath);
                } else {
                    return null;
                }
            }

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                // A null bitmap leaves the view unchanged; otherwise the image is set and
                // ViewUtils.setGone is called with false.
                if (bitmap != null){
                    imageView.setImageBitmap(bitmap);
                    ViewUtils.setGone(imageView, false);
                }
            }
        };

        task.execute();
    }
}
