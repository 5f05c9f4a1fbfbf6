/*
 * Binds the activity's view fields to views found in the inflated layout, looking each one up by
 * resource id and casting it to the field's type. The unbind method clears the same seven fields
 * again.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class WalkingRouteDetailActivity$$ViewBinder<T extends WalkingRouteDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field if the id is missing
   * from source, so a layout change that drops one of these ids breaks binding for the whole
   * screen.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.parallax_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.total_distance, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.total_distance, "field 'distanceText'");
    view = finder.findRequiredView(source, R.id.back_image, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.back_image, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.start_to_navi, "field 'startNaviText'");
    target.startNaviText = finder.castView(view, R.id.start_to_navi, "field 'startNaviText'");
    view = finder.findRequiredView(source, R.id.relocate_card, "field 'relocateCard'");
    // relocateCard is declared as a plain View, so the found view is assigned without a cast.
    target.relocateCard = view;
    view = finder.findRequiredView(source, R.id.relocate_iv, "field 'relocateImage'");
    target.relocateImage = finder.castView(view, R.id.relocate_iv, "field 'relocateImage'");
    view = finder.findRequiredView(source, R.id.navigation_2d_iv, "field 'navigation2dImage'");
    target.navigation2dImage = finder.castView(view, R.id.navigation_2d_iv, "field 'navigation2dImage'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.distanceText = null;
    target.backImage = null;
    target.startNaviText = null;
    target.relocateCard = null;
    target.relocateImage = null;
    target.navigation2dImage = null;
  }
}
