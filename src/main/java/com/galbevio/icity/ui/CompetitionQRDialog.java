/*
 * Shows a dialog with a competition place's hints and a forward button. onCreate builds one row
 * per hint from placeResult into container and records the rows in views and data. The forward
 * button hands placeResult to the activity's onStartScanQRCode, and the close view dismisses the
 * dialog. onStart makes every row opaque, and onStop clears animations and hides the rows again.
 */
package com.galbevio.icity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.CompetitionHintsInfo;
import com.galbevio.icity.entity.CompetitionPlaceResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class CompetitionQRDialog extends GalbevioDialog {

    @Bind(R.id.container)
    LinearLayout container;

    @Bind(R.id.forward_level_btn)
    View forwardLevelBtn;

    @Bind(R.id.imageView_close)
    View closeImage;

    final long ANIM_DURATION = 500;

    /**
     * Filled in step by buildCompetitionHints, so data and views hold the same hint at each index.
     */
    List<CompetitionHintsInfo> data = new ArrayList<>();
    List<View> views =  new ArrayList<>();

    private final CompetitionActivity mActivity;
    private final CompetitionPlaceResult placeResult;

    public CompetitionQRDialog(CompetitionActivity activity, CompetitionPlaceResult placeResult) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.mActivity = activity;
        this.placeResult = placeResult;
    }

    /**
     * Inflated with no parent, so the root's layout_ attributes are not applied; container.addView
     * later gives the row default layout params.
     */
    private View buildHintLineView(CompetitionHintsInfo info) {
        View view = getLayoutInflater().inflate(R.layout.competition_hint_line, null, false);
        TextView tv = (TextView)view.findViewById(R.id.competition_hint_text);
        tv.setText(info.getContent());
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competition_complete_dialog);

        // Errors from reading or building hints are printed and ignored; the dialog still gets its
        // listeners, with fewer rows or none.
        try {
            List<CompetitionHintsInfo> infos = placeResult.getInfo();
            buildCompetitionHints(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initListeners();
    }

    private void initListeners() {
        forwardLevelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onStartScanQRCode(placeResult);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            view.setAlpha(1.0f);
        }
    }


    /**
     * Counts the hints due: one per whole duration elapsed since startTime, plus
     * defaultDisplayCount. For example, a duration of 30000 with 95000 ms elapsed and a default of
     * 1 gives 3 + 1 = 4. A zero duration makes the division throw ArithmeticException.
     */
    private int calculateHintMax(long startTime, long duration, int defaultDisplayCount) {
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        long now = System.currentTimeMillis();

        Timber.e("calculateHintMax now %s, start %s, duration %s, default %s",
                formatter.format(new Date(now)),
                formatter.format( new Date(startTime)),
                String.valueOf(duration),
                String.valueOf(defaultDisplayCount));
        // A clock earlier than startTime counts as zero elapsed time, so only the default count
        // shows.
        final long passTime = Math.max(0L, now - startTime);

        Timber.e("passTime " + passTime);

        return (int) (passTime / duration) + defaultDisplayCount;
    }

    /**
     * Clearing animations and zeroing alpha leaves the rows hidden until the next onStart restores
     * them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < views.size(); i ++) {
            View view = views.get(i);
            view.clearAnimation();
            view.setAlpha(0f);
        }
    }

    private void buildCompetitionHints(List<CompetitionHintsInfo> infos) {
        // Clearing container, views and data first keeps the three in step if the method runs
        // again.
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


}
