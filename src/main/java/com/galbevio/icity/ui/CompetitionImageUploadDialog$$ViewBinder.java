/*
 * Binds the five view fields of a CompetitionImageUploadDialog by id from source, casting where a
 * field is typed narrower than View, and unbind sets each back to null.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class CompetitionImageUploadDialog$$ViewBinder<T extends CompetitionImageUploadDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // container, firstImage and secondImage go through castView because their fields are
    // LinearLayout and ImageView; the other two are stored as plain Views.
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.forward_level_btn, "field 'forwardLevelBtn'");
    target.forwardLevelBtn = view;
    view = finder.findRequiredView(source, R.id.imageView_close, "field 'closeImage'");
    target.closeImage = view;
    view = finder.findRequiredView(source, R.id.first_image, "field 'firstImage'");
    target.firstImage = finder.castView(view, R.id.first_image, "field 'firstImage'");
    view = finder.findRequiredView(source, R.id.second_image, "field 'secondImage'");
    target.secondImage = finder.castView(view, R.id.second_image, "field 'secondImage'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.forwardLevelBtn = null;
    target.closeImage = null;
    target.firstImage = null;
    target.secondImage = null;
  }
}
