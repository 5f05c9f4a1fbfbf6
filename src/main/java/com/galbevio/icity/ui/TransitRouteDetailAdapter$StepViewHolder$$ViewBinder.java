/*
 * Binds the nine widgets of a walk or transit step row, and clears them on unbind. The step icon
 * is the only optional lookup, so a layout that lacks that id still binds and the icon field is
 * left empty, which matches the @Nullable mark on the holder field. Every other id is required,
 * and bind fails if one is missing. Results go through castView to each field's declared type,
 * except the after connector, which stays a plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TransitRouteDetailAdapter$StepViewHolder$$ViewBinder<T extends TransitRouteDetailAdapter.StepViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The null message fits an optional lookup: no missing-view error is reported, so the field
    // may end up null when the row's layout has no icon.
    view = finder.findOptionalView(source, R.id.transit_step_image_view, null);
    target.transit_step_image_view = finder.castView(view, R.id.transit_step_image_view, "field 'transit_step_image_view'");
    view = finder.findRequiredView(source, R.id.after_connect_view, "field 'after_connect_view'");
    target.after_connect_view = view;
    view = finder.findRequiredView(source, R.id.instruction_text, "field 'instruction_text'");
    target.instruction_text = finder.castView(view, R.id.instruction_text, "field 'instruction_text'");
    view = finder.findRequiredView(source, R.id.duration_text, "field 'duration_text'");
    target.duration_text = finder.castView(view, R.id.duration_text, "field 'duration_text'");
    view = finder.findRequiredView(source, R.id.line_stop_list, "field 'line_stop_list'");
    target.line_stop_list = finder.castView(view, R.id.line_stop_list, "field 'line_stop_list'");
    view = finder.findRequiredView(source, R.id.loading_progressbar, "field 'loading_progressbar'");
    target.loading_progressbar = finder.castView(view, R.id.loading_progressbar, "field 'loading_progressbar'");
    view = finder.findRequiredView(source, R.id.collapse_image, "field 'collapse_image'");
    target.collapse_image = finder.castView(view, R.id.collapse_image, "field 'collapse_image'");
    view = finder.findRequiredView(source, R.id.station_num_text, "field 'station_num_text'");
    target.station_num_text = finder.castView(view, R.id.station_num_text, "field 'station_num_text'");
    // The detail layout is also the view that the adapter tags with the holder and gives its
    // expand click listener.
    view = finder.findRequiredView(source, R.id.route_plan_station_detail_layout, "field 'route_plan_station_detail_layout'");
    target.route_plan_station_detail_layout = finder.castView(view, R.id.route_plan_station_detail_layout, "field 'route_plan_station_detail_layout'");
  }

  /**
   * Clears all nine fields, including the optional icon, so the holder keeps no views after
   * unbind.
   */
  @Override public void unbind(T target) {
    target.transit_step_image_view = null;
    target.after_connect_view = null;
    target.instruction_text = null;
    target.duration_text = null;
    target.line_stop_list = null;
    target.loading_progressbar = null;
    target.collapse_image = null;
    target.station_num_text = null;
    target.route_plan_station_detail_layout = null;
  }
}
