/*
 * Shows an image file given by path, lets the user replace it with a new photo, and hands the
 * final path back to the caller when the screen closes. onCreate reads the path from the intent
 * extra and calls loadImage. loadImage compresses and decodes the file on a background task, then
 * updates imagePath and the image view on success. onPhotoFinishToken feeds the new photo's path
 * through the same loadImage, and finish returns whatever imagePath holds at that point.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.ImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.TypedFileUtils;

import timber.log.Timber;

public class ImageViewerActivity extends GalbevioImageActivity {
    @Bind(R.id.imageView) protected ImageView imageView;
    @Bind(R.id.navigation_title) TextView titleText;
    @Bind(R.id.my_awesome_toolbar) Toolbar toolbar;
    String imagePath;

    /**
     * The same key names the input path extra in onCreate and the result path extra in finish.
     */
    public static final String IMAGE_FILE_PATH_TAG = "IMAGE_FILE_PATH_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);

        titleText.setText(R.string.image_viewer_activity_title);

        if (getIntent() != null && getIntent().hasExtra(IMAGE_FILE_PATH_TAG)) {
            imagePath = getIntent().getStringExtra(IMAGE_FILE_PATH_TAG);
            loadImage(imagePath);
        }
    }

    /**
     * A null path does nothing, so no progress is shown. Each call starts a new task, and each
     * task that succeeds overwrites imagePath.
     */
    private void loadImage(final String imagePath) {
        if (imagePath != null) {
            SafeAsyncTask<Bitmap> task = new SafeAsyncTask<Bitmap>() {
                // Starts as the given path and is replaced by the saved copy's path when call()
                // writes one.
                private String resultPath = imagePath;

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgress(getString(R.string.cooking_your_image));
                }

                @Override
                public Bitmap call() throws Exception {
                    // The same path is passed as both source and destination.
                    ImageUtils.compressImage(imagePath, imagePath);

                    // Bounds-only decoding reads the width and height into ops without allocating
                    // pixels, so the code can test whether the image is square.
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(imagePath, ops);

                    Timber.e(String.format("Bitmap width is %s, height is %s, start to process square", String.valueOf(ops.outWidth), String.valueOf(ops.outHeight)));

                    Bitmap bmp;
                    // A square image is decoded as is. Any other image is decoded and passed to
                    // ImageUtils.saveImage, and a non-null returned path becomes the result path.
                    // For example, a 400x300 image goes through saveImage, while a 300x300 one
                    // does not.
                    if(ops.outWidth == ops.outHeight) {
                        bmp = BitmapFactory.decodeFile(imagePath);
                    } else {
                        bmp = BitmapFactory.decodeFile(imagePath);

                        String filePath = ImageUtils.saveImage(bmp);

                        if(filePath != null) {
                            resultPath = filePath;
                        }
                    }

                    return bmp;
                }

                @Override
                protected void onSuccess(final Bitmap bitmap) throws Exception {
                    super.onSuccess(bitmap);
                    // This sets the path to the saved copy chosen during decoding, or to the one
                    // this task was given when no copy was saved.
                    ImageViewerActivity.this.imagePath = resultPath;
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    hideProgress();
                }
            };

            task.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up navigation finishes the screen, which hands back the current path; the take-photo
            // action passes the image view to takePhoto.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_take_photo:
                takePhoto(imageView);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPhotoFinishToken(Uri imageFile, int requestCode) {
        Timber.e("onPhotoFinishToken");
        if (imageFile != null) {
            String path = com.galbevio.icity.util.TypedFileUtils.getPath(BootstrapApplication.getInstance(), imageFile);
            loadImage(path);
        }
    }

    @Override
    public void finish() {
        // When no path came in the intent and none has been loaded since, no result is set, so the
        // caller gets Activity's default RESULT_CANCELED.
        if (imagePath != null) {
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_FILE_PATH_TAG, imagePath));
        }

        super.finish();
    }
}
