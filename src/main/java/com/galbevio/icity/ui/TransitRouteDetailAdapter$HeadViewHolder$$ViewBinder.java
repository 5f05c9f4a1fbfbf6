/*
 * Binds the four widgets of a head or tail row holder from an inflated layout, and clears them
 * again on unbind. Every lookup uses findRequiredView, so bind fails if any of the ids is missing.
 * The image and text fields go through castView to their declared types, while the two connector
 * fields keep the plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TransitRouteDetailAdapter$HeadViewHolder$$ViewBinder<T extends TransitRouteDetailAdapter.HeadViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.transit_step_image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.transit_step_image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.before_connect_view, "field 'before_connect_view'");
    target.before_connect_view = view;
    view = finder.findRequiredView(source, R.id.after_connect_view, "field 'after_connect_view'");
    target.after_connect_view = view;
    view = finder.findRequiredView(source, R.id.instruction_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.instruction_text, "field 'textView'");
  }

  /**
   * Sets every field that bind filled back to null, so the holder holds no views afterwards.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.before_connect_view = null;
    target.after_connect_view = null;
    target.textView = null;
  }
}
