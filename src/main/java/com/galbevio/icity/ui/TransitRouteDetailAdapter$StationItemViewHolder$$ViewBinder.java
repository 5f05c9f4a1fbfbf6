/*
 * Binds the two connector views, the station icon and the station name of one stop row in a step's
 * stop list, and clears them on unbind. All four lookups are required, so a layout missing any of
 * these ids makes bind fail. The icon and the name are cast to the field types the holder
 * declares, while the connectors stay plain views.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TransitRouteDetailAdapter$StationItemViewHolder$$ViewBinder<T extends TransitRouteDetailAdapter.StationItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.before_connect_view, "field 'before_connect_view'");
    target.before_connect_view = view;
    view = finder.findRequiredView(source, R.id.after_connect_view, "field 'after_connect_view'");
    target.after_connect_view = view;
    view = finder.findRequiredView(source, R.id.icon_station_image, "field 'icon_station_image'");
    target.icon_station_image = finder.castView(view, R.id.icon_station_image, "field 'icon_station_image'");
    view = finder.findRequiredView(source, R.id.line_station_name, "field 'line_station_name'");
    target.line_station_name = finder.castView(view, R.id.line_station_name, "field 'line_station_name'");
  }

  /**
   * Resets all four fields bound above to null.
   */
  @Override public void unbind(T target) {
    target.before_connect_view = null;
    target.after_connect_view = null;
    target.icon_station_image = null;
    target.line_station_name = null;
  }
}
