/*
 * Binds CompetitionInfoEditActivity's title and value fields by id and routes clicks on the back
 * and save views to onBackClick and onSaveClick.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class CompetitionInfoEditActivity$$ViewBinder<T extends CompetitionInfoEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.valueET, "field 'valueText'");
    target.valueText = finder.castView(view, R.id.valueET, "field 'valueText'");
    view = finder.findRequiredView(source, R.id.back_image, "method 'onBackClick'");
    // DebouncingOnClickListener drops a click that arrives while another is still being handled,
    // so a quick double tap calls the target once.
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
   * Only the two fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.valueText = null;
  }
}
