/*
 * Binds the activity's two radio buttons, the position tab and the bus-line tab, from the source
 * view into the target's fields, and clears both fields again on unbind.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

// Generated code from Butter Knife. Do not modify!
public class FavouriteCenterActivity$$ViewBinder<T extends FavouriteCenterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and then cast to the field's type. The quoted field name is
   * used in the error text when a lookup fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.position_radio_btn, "field 'positionRadioBtn'");
    target.positionRadioBtn = finder.castView(view, R.id.position_radio_btn, "field 'positionRadioBtn'");
    view = finder.findRequiredView(source, R.id.busline_radio_btn, "field 'buslineRadioBtn'");
    target.buslineRadioBtn = finder.castView(view, R.id.busline_radio_btn, "field 'buslineRadioBtn'");
  }

  /**
   * Drops both references so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.positionRadioBtn = null;
    target.buslineRadioBtn = null;
  }
}
