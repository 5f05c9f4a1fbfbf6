/*
 * Fills a TextViewHolder from one inflated text row, which buildUserInfoUI binds for each
 * "textfield" item. The value field is read from the view with id valueET, although the field
 * itself is named valueText. unbind nulls all three fields.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class UserInfoActivity$TextViewHolder$$ViewBinder<T extends UserInfoActivity.TextViewHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * A missing labelText, valueET or forward_image id makes findRequiredView throw, and the quoted
   * description names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View labelTextView;
    labelTextView = (View) finder.findRequiredView(source, R.id.labelText, "field 'labelText'");
    target.labelText = (TextView) finder.castView(labelTextView, R.id.labelText, "field 'labelText'");

    View valueTextView;
    valueTextView = (View) finder.findRequiredView(source, R.id.valueET, "field 'valueText'");
    target.valueText = (TextView) finder.castView(valueTextView, R.id.valueET, "field 'valueText'");

    View forwardImageView;
    forwardImageView = (View) finder.findRequiredView(source, R.id.forward_image, "field 'forward_image'");
    target.forward_image = (ImageView) finder.castView(forwardImageView, R.id.forward_image, "field 'forward_image'");
  }

  @Override public void unbind(T target) {
    target.labelText = null;
    target.valueText = null;
    target.forward_image = null;
  }
}
