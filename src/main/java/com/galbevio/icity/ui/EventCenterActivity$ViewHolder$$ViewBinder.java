/*
 * Fills the image, title and subtitle fields of an event row holder from the views with matching
 * ids in that row, and nulls them again on unbind.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class EventCenterActivity$ViewHolder$$ViewBinder<T extends com.galbevio.icity.ui.EventCenterActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * All three lookups are required, so a row layout missing one of these ids fails here. The
   * adapter binds only event rows this way; the empty row is never bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.event_detail_image_view, "field 'image_view'");
    target.image_view = (ImageView) finder.castView(view, R.id.event_detail_image_view, "field 'image_view'");
    view = (View) finder.findRequiredView(source, R.id.title_text, "field 'title_text'");
    target.title_text = (TextView) finder.castView(view, R.id.title_text, "field 'title_text'");
    view = (View) finder.findRequiredView(source, R.id.subtitle_text, "field 'subtitle_text'");
    target.subtitle_text = (TextView) finder.castView(view, R.id.subtitle_text, "field 'subtitle_text'");
  }

  @Override public void unbind(T target) {
    target.image_view = null;
    target.title_text = null;
    target.subtitle_text = null;
  }
}
