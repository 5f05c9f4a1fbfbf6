/*
 * Fills the thirteen view fields of ParkingDetailActivity from its layout and clears them again.
 * bind looks up each id through the Finder and casts the view to the field's type, and unbind
 * nulls the same fields so the activity stops referencing them. The ids and field names here must
 * stay in step with the @Bind annotations on the activity.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.PieChart;
import com.galbevio.icity.R;

public class ParkingDetailActivity$$ViewBinder<T extends ParkingDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches. Each quoted string only labels the field in the
   * error that findRequiredView or castView raises when an id is missing or has the wrong view
   * type, so binding fails at the first such field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View variable is reused for every lookup; each value it holds is read only by the cast
    // on the following line.
    View view;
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
    view = finder.findRequiredView(source, R.id.relocate_iv, "field 'relocateImage'");
    target.relocateImage = finder.castView(view, R.id.relocate_iv, "field 'relocateImage'");
    view = finder.findRequiredView(source, R.id.favourite_iv, "field 'favouriteImage'");
    target.favouriteImage = finder.castView(view, R.id.favourite_iv, "field 'favouriteImage'");
    view = finder.findRequiredView(source, R.id.available_pre_text, "field 'availablePreText'");
    target.availablePreText = finder.castView(view, R.id.available_pre_text, "field 'availablePreText'");
    view = finder.findRequiredView(source, R.id.dock_pre_text, "field 'dockPreText'");
    target.dockPreText = finder.castView(view, R.id.dock_pre_text, "field 'dockPreText'");
    view = finder.findRequiredView(source, R.id.chart_data, "field 'chartDataLayout'");
    target.chartDataLayout = finder.castView(view, R.id.chart_data, "field 'chartDataLayout'");
    view = finder.findRequiredView(source, R.id.no_data, "field 'noDataLayout'");
    target.noDataLayout = finder.castView(view, R.id.no_data, "field 'noDataLayout'");
    view = finder.findRequiredView(source, R.id.no_data_text, "field 'noDataText'");
    target.noDataText = finder.castView(view, R.id.no_data_text, "field 'noDataText'");
  }

  /**
   * Nulls every field set in bind, in the same order. Any field added to bind needs a matching
   * line here, or the activity keeps that view after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.mChart = null;
    target.titleText = null;
    target.bikeCountText = null;
    target.dockCountText = null;
    target.serviceTimeText = null;
    target.description_text = null;
    target.relocateImage = null;
    target.favouriteImage = null;
    target.availablePreText = null;
    target.dockPreText = null;
    target.chartDataLayout = null;
    target.noDataLayout = null;
    target.noDataText = null;
  }
}
