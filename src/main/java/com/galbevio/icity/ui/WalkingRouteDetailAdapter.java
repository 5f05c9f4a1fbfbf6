/*
 * Holds its own list of the route's steps, which setDate replaces, and a highlight index set by
 * setCurrentIndex and cleared by exitNavigation. getView reuses the step view holder of
 * TransitRouteDetailAdapter on route_plan_step_result_item rows, hiding the duration and station
 * detail parts a walking step does not use. Each bind writes the step's instructions and picks the
 * highlight or the normal text colour by comparing the row with the index.
 */
package com.galbevio.icity.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps of a walking route, one row per step with its instructions, in the walk-step layout of the
 * transit detail. During navigation the current step is shown in the highlight colour.
 */
public class WalkingRouteDetailAdapter extends BaseAdapter {
    /**
     * The colours are looked up once here, so getView does no resource lookups while scrolling.
     */
    private final LayoutInflater layoutInflater;
    private final int walkTintColor;
    private final int textColor;
    private final int currentColor;
    private List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
    /**
     * -1 matches no row position, so no row is highlighted.
     */
    private int currentIndex = -1;

    public WalkingRouteDetailAdapter(WalkingRouteDetailActivity activity) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.walkTintColor = activity.getResources().getColor(R.color.d8grey);
        this.textColor = activity.getResources().getColor(R.color.black);
        this.currentColor = activity.getResources().getColor(R.color.brightBlue);
    }

    public void setDate(WalkingRouteLine walkingRouteLine) {
        // A new list on each call; a null route or a null step list leaves zero rows.
        steps = new ArrayList<WalkingRouteLine.WalkingStep>();
        if (walkingRouteLine != null && walkingRouteLine.getAllStep() != null) {
            steps.addAll(walkingRouteLine.getAllStep());
        }
    }

    /**
     * Only stores the index; the highlight shows when rows are next bound.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void exitNavigation() {
        currentIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public WalkingRouteLine.WalkingStep getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TransitRouteDetailAdapter.StepViewHolder holder;
        // A new row binds its holder once and does the setup shared by all walking rows here,
        // since recycled views keep it.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.route_plan_step_result_item, parent, false);
            holder = new TransitRouteDetailAdapter.StepViewHolder();
            ButterKnife.bind(holder, view);
            ViewUtils.setGone(holder.duration_text, true);
            ViewUtils.setGone(holder.route_plan_station_detail_layout, true);
            holder.after_connect_view.setBackgroundColor(walkTintColor);
            view.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag set when it was created.
            holder = (TransitRouteDetailAdapter.StepViewHolder) view.getTag();
        }
        holder.instruction_text.setText(getItem(position).getInstructions());
        // Set on every bind, both ways, because a recycled row may last have shown the highlighted
        // step.
        holder.instruction_text.setTextColor(position == currentIndex ? currentColor : textColor);
        return view;
    }
}
