/*
 * Fills the view fields of a BikeDetailActivity from its layout and clears them again. bind looks
 * up each id in source through the Finder, casts the view to the field's declared type and stores
 * it on the target. unbind sets the same eleven fields back to null, so the activity holds no
 * views afterwards. The quoted strings only name the field in the error raised when a view is
 * absent or has the wrong type.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.PieChart;
import com.galbevio.icity.R;

public class BikeDetailActivity$$ViewBinder<T extends BikeDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: a layout without one of these ids stops binding with an exception at
   * that id, and later fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same local view is reused for each lookup; only the cast result is kept on the target.
    view = finder.findRequiredView(source, R.id.pie_chart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.pie_chart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.available_count_text, "field 'bikeCountText'");
    target.bikeCountText = finder.castView(view, R.id.available_count_text, "field 'bikeCountText'");
    view = finder.findRequiredView(source, R.id.dock_count_text, "field 'dockCountText'");
    target.dockCountText = finder.castView(view, R.id.dock_count_text, "field 'dockCountText'");
    view = finder.findRequiredView(source, R.id.service_time_text, "field 'serviceTimeText'");
    target.serviceTimeText = finder.castView(view, R.id.service_time_text, "field 'serviceTimeText'");
    view = finder.findRequiredView(source, R.id.description_text, "field 'description_text'");
    target.description_text = finder.castView(view, R.id.description_text, "field 'description_text'");
    view = finder.findRequiredView(source, R.id.phone_text, "field 'phoneText'");
    target.phoneText = finder.castView(view, R.id.phone_text, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.relocate_iv, "field 'relocateImage'");
    target.relocateImage = finder.castView(view, R.id.relocate_iv, "field 'relocateImage'");
    view = finder.findRequiredView(source, R.id.favourite_iv, "field 'favouriteImage'");
    target.favouriteImage = finder.castView(view, R.id.favourite_iv, "field 'favouriteImage'");
    view = finder.findRequiredView(source, R.id.chart_data, "field 'chartDataLayout'");
    target.chartDataLayout = finder.castView(view, R.id.chart_data, "field 'chartDataLayout'");
    view = finder.findRequiredView(source, R.id.no_data, "field 'noDataLayout'");
    target.noDataLayout = finder.castView(view, R.id.no_data, "field 'noDataLayout'");
  }

  /**
   * Does no view lookups, so it can run after the layout is gone; its field list must stay in step
   * with bind.
   */
  @Override public void unbind(T target) {
    target.mChart = null;
    target.titleText = null;
    target.bikeCountText = null;
    target.dockCountText = null;
    target.serviceTimeText = null;
    target.description_text = null;
    target.phoneText = null;
    target.relocateImage = null;
    target.favouriteImage = null;
    target.chartDataLayout = null;
    target.noDataLayout = null;
  }
}
