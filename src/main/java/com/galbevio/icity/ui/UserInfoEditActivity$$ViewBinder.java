/*
 * Wires UserInfoEditActivity's views. It binds the title text and the value edit field into their
 * fields, and sends clicks on the back image and the save text to onBackClick and onSaveClick.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class UserInfoEditActivity$$ViewBinder<T extends UserInfoEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.<TextView>castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.valueET, "field 'valueText'");
    target.valueText = finder.<EditText>castView(view, R.id.valueET, "field 'valueText'");
    view = finder.findRequiredView(source, R.id.back_image, "method 'onBackClick'");
    // A debouncing listener so a rapid double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.save_text, "method 'onSaveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  /**
   * Only the two fields are nulled; the click listeners stay set on their views.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.valueText = null;
  }
}
