/*
 * Binds the eight views of one POI result row into a POIListAdapter.ViewHolder, and clears them
 * again. bind looks up each id in the source view through the finder, casts it into a typed field
 * or assigns it as a plain View, and unbind sets every field back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galbevio.icity.R;

public class POIListAdapter$ViewHolder$$ViewBinder<T extends POIListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView makes binding fail if the layout lacks the id, so after bind no field is
    // left null; the quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'swipe_layout'");
    target.swipe_layout = finder.castView(view, R.id.swipe_layout, "field 'swipe_layout'");
    view = finder.findRequiredView(source, R.id.collect_text, "field 'collect_text'");
    target.collect_text = finder.castView(view, R.id.collect_text, "field 'collect_text'");
    view = finder.findRequiredView(source, R.id.destination_text, "field 'destination_text'");
    target.destination_text = finder.castView(view, R.id.destination_text, "field 'destination_text'");
    // The field names differ from the view ids from here on (result_name binds name, and so on),
    // so the layout ids are what must match.
    view = finder.findRequiredView(source, R.id.result_name, "field 'name'");
    target.name = finder.castView(view, R.id.result_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.result_description, "field 'description'");
    target.description = finder.castView(view, R.id.result_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.result_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.result_icon, "field 'icon'");
    // contentFrame and divider are declared as plain View, so they are assigned without castView.
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.contentFrame = view;
    view = finder.findRequiredView(source, R.id.result_divider, "field 'divider'");
    target.divider = view;
  }

  @Override public void unbind(T target) {
    target.swipe_layout = null;
    target.collect_text = null;
    target.destination_text = null;
    target.name = null;
    target.description = null;
    target.icon = null;
    target.contentFrame = null;
    target.divider = null;
  }
}
