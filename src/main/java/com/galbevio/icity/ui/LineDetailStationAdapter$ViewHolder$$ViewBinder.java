/*
 * Binds the six views of a station list row to the matching fields of a
 * LineDetailStationAdapter.ViewHolder, and clears them again. bind looks up each id with
 * findRequiredView, which fails when the layout lacks that id. It casts the view to the field type
 * wherever the field is not a plain View. unbind sets the same six fields back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LineDetailStationAdapter$ViewHolder$$ViewBinder<T extends LineDetailStationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.station_name_tv, "field 'stationNameText'");
    target.stationNameText = finder.<TextView>castView(view, R.id.station_name_tv, "field 'stationNameText'");
    view = finder.findRequiredView(source, R.id.station_iv, "field 'stationImage'");
    target.stationImage = finder.<ImageView>castView(view, R.id.station_iv, "field 'stationImage'");
    view = finder.findRequiredView(source, R.id.station_connect_view_before, "field 'connectViewBefore'");
    // The two connector views are kept as plain View, so no cast is needed.
    target.connectViewBefore = view;
    view = finder.findRequiredView(source, R.id.station_connect_view_after, "field 'connectViewAfter'");
    target.connectViewAfter = view;
    view = finder.findRequiredView(source, R.id.real_time_icon, "field 'realTimeIcon'");
    target.realTimeIcon = finder.<CircleImageView>castView(view, R.id.real_time_icon, "field 'realTimeIcon'");
    view = finder.findRequiredView(source, R.id.reminder_toggle, "field 'reminderToggle'");
    target.reminderToggle = finder.<ImageView>castView(view, R.id.reminder_toggle, "field 'reminderToggle'");
  }

  /**
   * Drops the holder's references to the row views, field by field, in the same set that bind
   * filled.
   */
  @Override public void unbind(T target) {
    target.stationNameText = null;
    target.stationImage = null;
    target.connectViewBefore = null;
    target.connectViewAfter = null;
    target.realTimeIcon = null;
    target.reminderToggle = null;
  }
}
