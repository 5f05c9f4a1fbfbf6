/*
 * Binds the reminder dialog's message TextView and confirm Button by id, failing if either is
 * absent, and nulls both on unbind; the confirm_btn view goes into the field confirm_text.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class BusArrivingReminderDialog$$ViewBinder<T extends BusArrivingReminderDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_text, "field 'message_text'");
    target.message_text = finder.castView(view, R.id.message_text, "field 'message_text'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_text'");
    // castView checks that the view is a Button, the declared type of confirm_text.
    target.confirm_text = finder.castView(view, R.id.confirm_btn, "field 'confirm_text'");
  }

  @Override public void unbind(T target) {
    target.message_text = null;
    target.confirm_text = null;
  }
}
