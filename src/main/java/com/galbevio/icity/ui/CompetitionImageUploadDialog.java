/*
 * Shows a competition place's hints alongside two image slots and a forward button. onCreate
 * builds one row per hint from placeResult into container, fills imageViews with the two slot
 * views and attaches click handlers. A slot click asks the activity to upload an image for that
 * slot. Once onFinishUploadImage has stored a path in the slot's tag, the same click asks the
 * activity to view that image instead. The forward button hands placeResult to the activity's
 * onStartScanQRCode. onStart makes every hint row opaque and onStop hides them.
 */
package com.galbevio.icity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.CompetitionHintsInfo;
import com.galbevio.icity.entity.CompetitionPlaceResult;
import com.galbevio.icity.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class CompetitionImageUploadDialog extends GalbevioDialog {

    @Bind(R.id.container)
    LinearLayout container;

    @Bind(R.id.forward_level_btn)
    View forwardLevelBtn;

    @Bind(R.id.imageView_close)
    View closeImage;


    @Bind(R.id.first_image)
    ImageView firstImage;

    @Bind(R.id.second_image)
    ImageView secondImage;

    List<CompetitionHintsInfo> data = new ArrayList<>();
    List<View> views =  new ArrayList<>();
    /**
     * Slot views at indexes 0 and 1, filled in onCreate; the index matches the one passed to the
     * activity and back into onFinishUploadImage.
     */
    protected ImageView[] imageViews = new ImageView[2];
    /**
     * Path of the image in each slot, at the same index as imageViews; stays null until
     * onFinishUploadImage fills it.
     */
    protected String[] bitmaps = new String[2];;

    private final CompetitionActivity mActivity;
    private final CompetitionPlaceResult placeResult;

    public CompetitionImageUploadDialog(CompetitionActivity activity, CompetitionPlaceResult placeResult) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.mActivity = activity;
        this.placeResult = placeResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competition_image_upload_dialog);

        // A failure while reading hints is printed and ignored, so the image slots and listeners
        // are still set up.
        try {
            List<CompetitionHintsInfo> infos = placeResult.getInfo();
            buildCompetitionHints(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }


        imageViews[0] = firstImage;
        imageViews[1] = secondImage;

        initListeners();
    }

    private void initListeners() {
        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int imageIndex = 0;

                // The tag is a String only after onFinishUploadImage has set it, so the first
                // click on an empty slot starts an upload and later clicks view the stored image.
                if (v.getTag() instanceof String) {
                    String imagePath  = (String) v.getTag();
                    mActivity.onStartViewImage(imageIndex, imagePath);
                } else {
                    mActivity.onStartUploadImage(imageIndex);
                }
            }
        });
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int imageIndex = 1;

                if (v.getTag() instanceof String) {
                    String imagePath  = (String) v.getTag();
                    mActivity.onStartViewImage(imageIndex, imagePath);
                } else {
                    mActivity.onStartUploadImage(imageIndex);
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        forwardLevelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onStartScanQRCode(placeResult);
            }
        });
    }

    private void buildCompetitionHints(List<CompetitionHintsInfo> infos) {
        container.removeAllViews();
        views.clear();
        data.clear();

        for (int i = 0; i < infos.size(); i ++) {
            CompetitionHintsInfo info  = infos.get(i);
            View view = buildHintLineView(info);
            view.setTag(info);
            data.add(info);
            container.addView(view);
            views.add(view);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            view.setAlpha(1.0f);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < views.size(); i ++) {
            View view = views.get(i);
            view.clearAnimation();
            view.setAlpha(0f);
        }
    }

    private View buildHintLineView(CompetitionHintsInfo info) {
        View view = getLayoutInflater().inflate(R.layout.competition_hint_line, null, false);
        TextView tv = (TextView)view.findViewById(R.id.competition_hint_text);
        tv.setText(info.getContent());
        return view;
    }


    /**
     * Requires onCreate to have run so imageViews is filled, and i to be 0 or 1; any other index
     * throws ArrayIndexOutOfBoundsException. The path goes into both bitmaps and the view's tag,
     * and the tag decides what the next click on the slot does.
     */
    public void onFinishUploadImage(int i, Bitmap bitmap, String imagePath) {
        Toaster.showLong(getOwnerActivity(), "onFinishUploadImage");

        bitmaps[i] = imagePath;
        ImageView iv = imageViews[i];
        iv.setTag(imagePath);
        iv.setImageBitmap(bitmap);
    }
}
