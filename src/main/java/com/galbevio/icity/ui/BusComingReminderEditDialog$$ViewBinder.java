/*
 * Connects the edit-reminder dialog's confirm button, cancel button and minute picker to its
 * fields by looking each one up by id and casting it, and nulls all three in unbind. If any of the
 * three ids is missing from the layout, bind fails rather than leaving a field null.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusComingReminderEditDialog$$ViewBinder<T extends BusComingReminderEditDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view = finder.findRequiredView(source, R.id.minute_spn, "field 'minuteSpn'");
    target.minuteSpn = finder.castView(view, R.id.minute_spn, "field 'minuteSpn'");
  }

  @Override public void unbind(T target) {
    target.confirmBtn = null;
    target.cancelBtn = null;
    target.minuteSpn = null;
  }
}
