/*
 * Implements ButterKnife's ViewBinder for CityListAdapter.ViewHolder. bind looks up each required
 * view in the item layout by id and stores it on the holder, cast to the field's type, and unbind
 * clears those fields again.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class CityListAdapter$ViewHolder$$ViewBinder<T extends CityListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.city_name, "field 'name'");
    target.name = finder.castView(view, R.id.city_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.bus_icon, "field 'bus'");
    target.bus = finder.castView(view, R.id.bus_icon, "field 'bus'");
    view = finder.findRequiredView(source, R.id.bike_icon, "field 'bike'");
    target.bike = finder.castView(view, R.id.bike_icon, "field 'bike'");
    view = finder.findRequiredView(source, R.id.metro_icon, "field 'metro'");
    target.metro = finder.castView(view, R.id.metro_icon, "field 'metro'");
    // skip_layout is kept as a plain View, so no cast is needed; a missing id makes
    // findRequiredView fail and name the quoted field.
    view = finder.findRequiredView(source, R.id.skip_layout, "field 'skipText'");
    target.skipText = view;
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.bus = null;
    target.bike = null;
    target.metro = null;
    target.skipText = null;
  }
}
