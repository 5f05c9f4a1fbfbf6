/*
 * Binds the four views that TransitRouteDetailActivity reads by id into its fields, and clears
 * them again.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;

/**
 * bind looks up each id as a required view under source, casts it to the field's declared type and
 * stores it on target, in the order list, distance text, back image, navigation text.
 */
public class TransitRouteDetailActivity$$ViewBinder<T extends TransitRouteDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mListView'");
    target.mListView = finder.<HeaderUntouchableListView>castView(view, R.id.parallax_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.total_distance, "field 'distanceText'");
    target.distanceText = finder.<TextView>castView(view, R.id.total_distance, "field 'distanceText'");
    view = finder.findRequiredView(source, R.id.back_image, "field 'backImage'");
    target.backImage = finder.<ImageView>castView(view, R.id.back_image, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.start_to_navi, "field 'startToNavi'");
    target.startToNavi = finder.<TextView>castView(view, R.id.start_to_navi, "field 'startToNavi'");
  }

  /**
   * Only the four field references are nulled; the views and any listeners set on them are left as
   * they are.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.distanceText = null;
    target.backImage = null;
    target.startToNavi = null;
  }
}
