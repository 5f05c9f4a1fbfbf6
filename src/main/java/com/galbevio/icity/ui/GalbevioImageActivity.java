/*
 * Base activity for screens that take a photo. takePhoto creates an output Uri, keeps it in
 * lastImageFile and starts the ImageUtils pick intent. onActivityResult then decides whether the
 * result came from the camera or from a picker. For a camera result it reads lastImageFile, which
 * is saved and restored with the instance state so it survives the activity being recreated while
 * the camera runs. For a picker result it uses the returned intent's data, and subclasses get the
 * final Uri through onPhotoFinishToken.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.galbevio.icity.R;
import com.galbevio.icity.core.ImageUtils;
import com.galbevio.icity.util.Toaster;

public abstract class GalbevioImageActivity extends GalbevioActivity {

    protected Uri lastImageFile;
    public final int TAKE_PHOTO_REQUEST_CODE = 61872;
    private static final String STATE_LAST_IMAGE_FILE = "lastImageFile";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_LAST_IMAGE_FILE, lastImageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastImageFile = savedInstanceState.getParcelable(STATE_LAST_IMAGE_FILE);
    }

    public void takePhoto(View v) {
        takePhoto(v, TAKE_PHOTO_REQUEST_CODE);
    }

    public void takePhoto(View v, int requestCode) {
        // The field is set before launching so that onActivityResult can find the camera's output
        // file later.
        lastImageFile = ImageUtils.getOutputMediaFileUri(2123);
        Intent intent = ImageUtils.getImagePickIntent(this, lastImageFile);
        startActivityForResult(intent, requestCode);
    }

    protected void onPhotoFinishToken(Uri imageFile, int requestCode) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, and onPhotoFinishToken is not called.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            boolean fromCamera;
            // Missing intent data counts as a camera result, and so does an intent whose action is
            // ACTION_IMAGE_CAPTURE; any other action, or no action, is treated as a picked image.
            if (data == null) {
                fromCamera = true;
            } else {
                String action = data.getAction();
                if (action == null) {
                    fromCamera = false;
                } else {
                    fromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            if (fromCamera) {
                uri = lastImageFile;
                if (uri == null) {
                    Toaster.showShort(this, getString(R.string.error_occur_plz_try_again));
                    return;
                }
                // The same path is passed as both source and target.
                ImageUtils.compressImage(uri.getPath(), uri.getPath());
            } else {
                if (data == null) {
                    uri = null;
                } else {
                    uri = data.getData();
                }
            }
            onPhotoFinishToken(uri, requestCode);
        }
    }
}
