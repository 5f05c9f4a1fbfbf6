/*
 * Lets a form fragment launch a photo capture or pick and then receive the chosen image as a Uri.
 * takePhoto picks an output file and starts the pick intent. onActivityResult resolves the image
 * and hands it to onPhotoFinishToken, which subclasses override: a camera shot comes from the
 * stored output file and is compressed in place, while a gallery pick comes from the intent data.
 * lastImageFile is the state carried between the launch and the result.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.ImageUtils;
import com.galbevio.icity.util.Toaster;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Base fragment for forms that capture or pick a photo; the result arrives in onPhotoFinishToken,
 * as in GalbevioImageActivity.
 */
public class BootstrapImageFragment extends Fragment {

    @Inject
    protected Bus bus;

    @Inject
    protected BootstrapService bootstrapService;

    protected Uri lastImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BootstrapApplication.component().inject(this);
    }

    public void takePhoto(View v, int requestCode) {
        // The output Uri is kept in a field because a camera shot comes back without data, and
        // onActivityResult can only find the photo through this file.
        lastImageFile = ImageUtils.getOutputMediaFileUri(2123);
        startActivityForResult(ImageUtils.getImagePickIntent(getActivity(), lastImageFile), requestCode);
    }

    /**
     * Called only on RESULT_OK; imageFile is null when a picker result came back without data.
     */
    protected void onPhotoFinishToken(Uri imageFile, int requestCode) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        // A result with no intent, or one whose action is the capture action, is treated as a
        // camera shot; anything else is treated as a gallery pick that carries its own Uri.
        if (data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())) {
            uri = lastImageFile;
            if (uri == null) {
                // With no remembered output file there is nothing to return, so the user is asked
                // to retry and the subclass is never called.
                Toaster.showShort(getActivity(), getString(R.string.error_occur_plz_try_again));
                return;
            }
            // Source and destination are the same path, so the captured file is replaced by its
            // compressed version before the subclass sees it.
            ImageUtils.compressImage(uri.getPath(), uri.getPath());
        } else {
            uri = data.getData();
        }
        onPhotoFinishToken(uri, requestCode);
    }
}
