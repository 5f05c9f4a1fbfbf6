/*
 * Connects the fields of PageAdapterInListView.ViewHolder to the views of an inflated page through
 * ButterKnife. bind looks up each field's view by resource ID on the given source and casts it to
 * the field's type. unbind clears the same ten fields. The adapter calls ButterKnife.bind right
 * after inflating a page, so these fields are set before bindView reads them.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PageAdapterInListView$ViewHolder$$ViewBinder<T extends PageAdapterInListView.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the ID is missing from the layout, and the quoted text names the
    // field in that error; castView reports the same name if the view has an unexpected type.
    view = finder.findRequiredView(source, R.id.lineNameText, "field 'lineNameText'");
    target.lineNameText = finder.castView(view, R.id.lineNameText, "field 'lineNameText'");
    view = finder.findRequiredView(source, R.id.real_time_icon, "field 'realTimeIcon'");
    target.realTimeIcon = finder.castView(view, R.id.real_time_icon, "field 'realTimeIcon'");
    view = finder.findRequiredView(source, R.id.terminal_text, "field 'terminalText'");
    target.terminalText = finder.castView(view, R.id.terminal_text, "field 'terminalText'");
    view = finder.findRequiredView(source, R.id.currentText, "field 'currentStationText'");
    target.currentStationText = finder.castView(view, R.id.currentText, "field 'currentStationText'");
    view = finder.findRequiredView(source, R.id.distance_text, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.distance_text, "field 'distanceText'");
    view = finder.findRequiredView(source, R.id.first_car_time, "field 'firstCarTimeText'");
    target.firstCarTimeText = finder.castView(view, R.id.first_car_time, "field 'firstCarTimeText'");
    view = finder.findRequiredView(source, R.id.first_car_time_loading, "field 'firstCarTimeLoading'");
    target.firstCarTimeLoading = finder.castView(view, R.id.first_car_time_loading, "field 'firstCarTimeLoading'");
    view = finder.findRequiredView(source, R.id.second_car_time, "field 'secondCarTimeText'");
    target.secondCarTimeText = finder.castView(view, R.id.second_car_time, "field 'secondCarTimeText'");
    view = finder.findRequiredView(source, R.id.second_car_time_unit, "field 'secondCarTimeUnitText'");
    target.secondCarTimeUnitText = finder.castView(view, R.id.second_car_time_unit, "field 'secondCarTimeUnitText'");
    view = finder.findRequiredView(source, R.id.collect_icon, "field 'collectedIcon'");
    target.collectedIcon = finder.castView(view, R.id.collect_icon, "field 'collectedIcon'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields lets the holder outlive its layout without keeping those views reachable
    // through it.
    target.lineNameText = null;
    target.realTimeIcon = null;
    target.terminalText = null;
    target.currentStationText = null;
    target.distanceText = null;
    target.firstCarTimeText = null;
    target.firstCarTimeLoading = null;
    target.secondCarTimeText = null;
    target.secondCarTimeUnitText = null;
    target.collectedIcon = null;
  }
}
