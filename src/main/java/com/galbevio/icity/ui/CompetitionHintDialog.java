/*
 * Lists competition hints from wrapper.response as rows and reveals only as many as the time since
 * wrapper.startTime allows. onCreate inflates one row per hint into container and records it in
 * views. onStart then calls notifyHints, which makes the rows under the due count opaque and the
 * rest transparent. onStop blanks every row, so each start recomputes visibility from the current
 * clock.
 */
package com.galbevio.icity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.CompetitionHintsInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class CompetitionHintDialog extends GalbevioDialog {

    @Bind(R.id.container)
    LinearLayout container;

    @Bind(R.id.imageView_close)
    View closeImage;

    final long ANIM_DURATION = 500;

    /**
     * buildCompetitionHints fills data and views in step, so index i of each refers to the same
     * hint.
     */
    List<CompetitionHintsInfo> data = new ArrayList<>();
    List<View> views = new ArrayList<>();
    private final CompetitionActivity activity;
    private final CompetitionActivity.CompetitionWrapper wrapper;

    public CompetitionHintDialog(CompetitionActivity activity, CompetitionActivity.CompetitionWrapper wrapper) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.activity = activity;
        this.wrapper = wrapper;
    }

    private View buildHintLineView(CompetitionHintsInfo info) {
        View view = getLayoutInflater().inflate(R.layout.competition_hint_line, null, false);
        TextView tv = (TextView)view.findViewById(R.id.competition_hint_text);
        tv.setText(info.getContent());
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hint_dialog);

        // A failure while reading or building hints is printed and swallowed, leaving views short;
        // notifyHints then works over only the rows that exist.
        try {
            List<CompetitionHintsInfo> infos = wrapper.response.getInfo();
            buildCompetitionHints(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        notifyHints();
    }

    /**
     * Reads wrapper.response on every call; any exception inside, such as a missing response, is
     * logged rather than thrown.
     */
    public void notifyHints() {
        if (wrapper == null || views == null) {
            Timber.e("invalid status , data or ui may be null, exit");
        }

        // hints up to maxHintIndex are shown, the rest are hidden
        try {
            // Scales gap_time by 1000 into the milliseconds calculateHintMax divides by; a gap of
            // 60 becomes 60000.
            long hintsDuration = wrapper.response.getGap_time() * 1000L;
            int defaultDisplayNum = wrapper.response.getDefault_display_num();
            // With a 60000 ms gap, a default count of 2 and 150000 ms elapsed, calculateHintMax
            // returns 150000/60000 + 2 = 4, so maxHintIndex is 3 and rows 0 to 3 show.
            int maxHintIndex = calculateHintMax(wrapper.startTime, hintsDuration , defaultDisplayNum) - 1;
            Timber.e("maxHintIndex is %d， total size %d, all is zero indexed", maxHintIndex, views.size() -1);
            int i = 0;
            // Also bounded by the list size, so a due count beyond the number of hints just shows
            // them all.
            for (i = 0; i < views.size() && i <= maxHintIndex; i ++) {
                View view = views.get(i);
                view.setAlpha(1.0f);
            }

            int durationCount = 1;
            for (; i < views.size(); i ++) {
                long l = hintsDuration * durationCount;
                View view = views.get(i);
                view.setAlpha(0.0f ) ;
                durationCount ++;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Returns the number of hints due: one more per whole gap elapsed since startTime, on top of
     * the default. A zero gap makes the division throw, and notifyHints catches and logs that.
     */
    private int calculateHintMax(long startTime, long durationMillSecond, int defaultDisplayCount) {
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        long now = System.currentTimeMillis();

        Timber.e("calculateHintMax now %s, start %s, duration %s, default %s",
                formatter.format(new Date(now)),
                formatter.format( new Date(startTime)),
                String.valueOf(durationMillSecond),
                String.valueOf(defaultDisplayCount));

        // A start time in the future counts as zero elapsed time, so only the default count shows.
        final long passTime = Math.max(0L, now - startTime);
        return (int) (passTime / durationMillSecond) + defaultDisplayCount;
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


}
