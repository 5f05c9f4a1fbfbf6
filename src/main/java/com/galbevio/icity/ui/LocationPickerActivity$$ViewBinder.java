/*
 * Binds the four popup and title views of a LocationPickerActivity from its layout, and later
 * releases them. bind looks up each view by id through the ButterKnife Finder and stores it in the
 * target's public field. unbind nulls the same four fields so the activity stops holding the
 * views.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class LocationPickerActivity$$ViewBinder<T extends LocationPickerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes the lookup fail with the quoted field name. castView converts the image and
   * text views to their field types, while centerPopupLayout keeps the plain View.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.center_popup_layout, "field 'centerPopupLayout'");
    target.centerPopupLayout = view;
    view = finder.findRequiredView(source, R.id.center_popup_image, "field 'centerPopupImage'");
    target.centerPopupImage = finder.castView(view, R.id.center_popup_image, "field 'centerPopupImage'");
    view = finder.findRequiredView(source, R.id.center_popup_text, "field 'centerPopupText'");
    target.centerPopupText = finder.castView(view, R.id.center_popup_text, "field 'centerPopupText'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'addressText'");
    target.addressText = finder.castView(view, R.id.navigation_title, "field 'addressText'");
  }

  /**
   * Clears exactly the fields that bind set.
   */
  @Override public void unbind(T target) {
    target.centerPopupLayout = null;
    target.centerPopupImage = null;
    target.centerPopupText = null;
    target.addressText = null;
  }
}
