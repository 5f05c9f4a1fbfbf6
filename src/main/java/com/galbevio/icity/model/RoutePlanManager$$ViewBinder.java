/*
 * Connects RoutePlanManager's annotated fields and its one click handler to views in the activity
 * layout. bind looks up each id in the source, casts the view to the field's declared type and
 * stores it. unbind sets those same fields back to null. Fields declared as a plain View are
 * stored without a cast.
 */
package com.galbevio.icity.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class RoutePlanManager$$ViewBinder<T extends RoutePlanManager> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields are assigned one after another. findRequiredView throws as soon as an id is missing
   * from the layout, and the description string names the field in that error. A layout missing
   * any of these ids therefore cannot be bound at all.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.route_plan_poi_search_result_list, "field 'mPoiSearchResultList'");
    // castView checks the found view against the field's type, so a layout whose widget class does
    // not match the field fails here and names the same field.
    target.mPoiSearchResultList = finder.castView(view, R.id.route_plan_poi_search_result_list, "field 'mPoiSearchResultList'");
    view = finder.findRequiredView(source, R.id.route_plan_layout, "field 'routePlanLayout'");
    target.routePlanLayout = finder.castView(view, R.id.route_plan_layout, "field 'routePlanLayout'");
    view = finder.findRequiredView(source, R.id.pick_current_location, "field 'pickCurrentLayout'");
    target.pickCurrentLayout = finder.castView(view, R.id.pick_current_location, "field 'pickCurrentLayout'");
    view = finder.findRequiredView(source, R.id.pick_location_with_map, "field 'pickLocationWithMap'");
    target.pickLocationWithMap = finder.castView(view, R.id.pick_location_with_map, "field 'pickLocationWithMap'");
    view = finder.findRequiredView(source, R.id.route_start_text, "field 'startText'");
    target.startText = finder.castView(view, R.id.route_start_text, "field 'startText'");
    view = finder.findRequiredView(source, R.id.route_end_text, "field 'endText'");
    target.endText = finder.castView(view, R.id.route_end_text, "field 'endText'");
    view = finder.findRequiredView(source, R.id.start_text_clear, "field 'startTextClear'");
    // startTextClear is declared as a plain View, so the found view is stored as it is, with no
    // cast.
    target.startTextClear = view;
    view = finder.findRequiredView(source, R.id.end_text_clear, "field 'endTextClear'");
    target.endTextClear = view;
    view = finder.findRequiredView(source, R.id.route_plan_result_layout, "field 'routePlanResultLayout'");
    target.routePlanResultLayout = finder.castView(view, R.id.route_plan_result_layout, "field 'routePlanResultLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_transits_layout, "field 'routePlanTransitsLayout'");
    target.routePlanTransitsLayout = finder.castView(view, R.id.route_plan_transits_layout, "field 'routePlanTransitsLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_transits_results, "field 'routePlanTransitsResults'");
    target.routePlanTransitsResults = finder.castView(view, R.id.route_plan_transits_results, "field 'routePlanTransitsResults'");
    view = finder.findRequiredView(source, R.id.route_plan_transits_results_no_data, "field 'routePlanTransitsResultsNoData'");
    target.routePlanTransitsResultsNoData = view;
    view = finder.findRequiredView(source, R.id.route_plan_wangyueche_layout, "field 'routePlanWangyuecheLayout'");
    target.routePlanWangyuecheLayout = finder.castView(view, R.id.route_plan_wangyueche_layout, "field 'routePlanWangyuecheLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_wangyueche_results, "field 'routePlanWangyuecheResults'");
    target.routePlanWangyuecheResults = finder.castView(view, R.id.route_plan_wangyueche_results, "field 'routePlanWangyuecheResults'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_layout, "field 'routePlanWalkLayout'");
    target.routePlanWalkLayout = finder.castView(view, R.id.route_plan_walk_layout, "field 'routePlanWalkLayout'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_results, "field 'routePlanWalkResults'");
    target.routePlanWalkResults = finder.castView(view, R.id.route_plan_walk_results, "field 'routePlanWalkResults'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_time_text, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.route_plan_walk_time_text, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.route_plan_walk_distance_text, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.route_plan_walk_distance_text, "field 'distanceText'");
    // The swap control has no field of its own. It is looked up only to attach the click handler,
    // and its description names the method rather than a field.
    view = finder.findRequiredView(source, R.id.exchange_start_dest_layout, "method 'switchStartAndEndPoint'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a fast double tap swaps the points once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchStartAndEndPoint(p0);
        }
      });
  }

  /**
   * Clears the same fields that bind set, so the target no longer holds the views. The click
   * handler on the swap control stays attached.
   */
  @Override public void unbind(T target) {
    target.mPoiSearchResultList = null;
    target.routePlanLayout = null;
    target.pickCurrentLayout = null;
    target.pickLocationWithMap = null;
    target.startText = null;
    target.endText = null;
    target.startTextClear = null;
    target.endTextClear = null;
    target.routePlanResultLayout = null;
    target.routePlanTransitsLayout = null;
    target.routePlanTransitsResults = null;
    target.routePlanTransitsResultsNoData = null;
    target.routePlanWangyuecheLayout = null;
    target.routePlanWangyuecheResults = null;
    target.routePlanWalkLayout = null;
    target.routePlanWalkResults = null;
    target.timeText = null;
    target.distanceText = null;
  }
}
