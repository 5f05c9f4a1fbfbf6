/*
 * Builds a dialog whose only content is an image view showing the given bitmap. Tapping the image
 * dismisses the dialog and, when the owning activity is a GalbevioActivity, passes the bell's
 * outlet to the scheme manager for routing. Touching outside the dialog cancels it.
 */
package com.galbevio.icity.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventBell;
import com.galbevio.icity.model.GalbevioSchemeManager;
import com.galbevio.icity.ui.GalbevioActivity;

/**
 * Start-up bell dialog: shows the bell's image. A tap opens the bell's outlet, when it has one, and
 * closes the dialog.
 */
public class CampaignDialog extends Dialog {

    public CampaignDialog(final Activity activity, final EventBell eventBell, Bitmap bitmap) {
        super(activity, R.style.CampaignDialog);
        setOwnerActivity(activity);
        ImageView imageView = new ImageView(activity);
        // Lets the view adjust its bounds to keep the bitmap's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With any other activity type, a tap only closes the dialog, because routing
                // takes a GalbevioActivity.
                if (activity instanceof GalbevioActivity) {
                    GalbevioSchemeManager.getInstance().routeOutlet((GalbevioActivity) activity, eventBell.getOutlet());
                }
            }
        });
        setContentView(imageView);
        setCanceledOnTouchOutside(true);
    }
}
