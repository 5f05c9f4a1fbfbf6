/*
 * Binds a CompetitionQRDialog's container, forward button and close view by id from source, and
 * unbind sets all three back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class CompetitionQRDialog$$ViewBinder<T extends CompetitionQRDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // Only container is cast, to LinearLayout; a missing id or a wrong view type fails during
    // bind.
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.forward_level_btn, "field 'forwardLevelBtn'");
    target.forwardLevelBtn = view;
    view = finder.findRequiredView(source, R.id.imageView_close, "field 'closeImage'");
    target.closeImage = view;
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.forwardLevelBtn = null;
    target.closeImage = null;
  }
}
