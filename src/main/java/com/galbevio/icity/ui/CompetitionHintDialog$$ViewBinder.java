/*
 * Binds a CompetitionHintDialog's container and close-view fields to views found by id in source,
 * and unbind sets both back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class CompetitionHintDialog$$ViewBinder<T extends CompetitionHintDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // The lookup fails on a missing id and castView fails on a wrong view type, so a mismatched
    // layout breaks at bind time.
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.imageView_close, "field 'closeImage'");
    target.closeImage = view;
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.closeImage = null;
  }
}
