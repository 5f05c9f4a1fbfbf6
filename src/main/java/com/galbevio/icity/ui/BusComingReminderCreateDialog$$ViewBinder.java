/*
 * Wires the create-reminder dialog's three widgets to its fields and clears them again. bind looks
 * up each required view by resource id in the source and casts it to the field's type, and unbind
 * nulls the same three fields so the dialog no longer holds the views.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusComingReminderCreateDialog$$ViewBinder<T extends BusComingReminderCreateDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    view = finder.findRequiredView(source, R.id.minute_spn, "field 'minuteSpn'");
    target.minuteSpn = finder.castView(view, R.id.minute_spn, "field 'minuteSpn'");
    // The cancel_btn id is stored in the field named close_image, and the quoted field name is
    // what the lookup reports if the view is not found.
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'close_image'");
    target.close_image = finder.castView(view, R.id.cancel_btn, "field 'close_image'");
  }

  @Override public void unbind(T target) {
    target.confirmBtn = null;
    target.minuteSpn = null;
    target.close_image = null;
  }
}
