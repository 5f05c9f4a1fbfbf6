/*
 * Fills a SquareImageViewHolder with the same three lookups as the round-image binder: labelText,
 * imageView and forward_image, each found by id in source and cast to its field type. unbind nulls
 * them again.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class UserInfoActivity$SquareImageViewHolder$$ViewBinder<T extends UserInfoActivity.SquareImageViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * A missing id makes findRequiredView throw, and the quoted description names the field in that
   * error, so any layout bound here must hold all three views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View labelView;
    labelView = (View) finder.findRequiredView(source, R.id.labelText, "field 'label'");
    target.label = (TextView) finder.castView(labelView, R.id.labelText, "field 'label'");

    View imageViewView;
    imageViewView = (View) finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(imageViewView, R.id.imageView, "field 'imageView'");

    View forwardImageView;
    forwardImageView = (View) finder.findRequiredView(source, R.id.forward_image, "field 'forward_image'");
    target.forward_image = (ImageView) finder.castView(forwardImageView, R.id.forward_image, "field 'forward_image'");
  }

  @Override public void unbind(T target) {
    target.label = null;
    target.imageView = null;
    target.forward_image = null;
  }
}
