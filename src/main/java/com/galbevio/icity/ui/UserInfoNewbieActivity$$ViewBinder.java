/*
 * Wires UserInfoNewbieActivity's views. It binds the portrait image, nickname text and title into
 * fields and routes six views' clicks through debouncing listeners. The portrait and its forward
 * arrow both call takePhoto, and the nickname text and its arrow both call onTextViewClick. The
 * skip text calls onSkipClick and the confirm text calls saveUserProfile. Each handler receives
 * the clicked view.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class UserInfoNewbieActivity$$ViewBinder<T extends UserInfoNewbieActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The portrait view is both stored in a field and given a click listener, so one lookup serves
    // both bindings.
    view = finder.findRequiredView(source, R.id.user_portrait_icon, "field 'userPortraitIcon' and method 'takePhoto'");
    target.userPortraitIcon = finder.<ImageView>castView(view, R.id.user_portrait_icon, "field 'userPortraitIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takePhoto(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.nick_name_text, "field 'nickNameText' and method 'onTextViewClick'");
    target.nickNameText = finder.<TextView>castView(view, R.id.nick_name_text, "field 'nickNameText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTextViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.<TextView>castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.skip_text, "method 'onSkipClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkipClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_text, "method 'saveUserProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveUserProfile(p0);
      }
    });
    // The arrow beside the portrait opens the same photo flow as the portrait itself.
    view = finder.findRequiredView(source, R.id.image_forward_image, "method 'takePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takePhoto(p0);
      }
    });
    // The arrow beside the nickname opens the same editor as the nickname text.
    view = finder.findRequiredView(source, R.id.text_forward_image, "method 'onTextViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTextViewClick(p0);
      }
    });
  }

  /**
   * Only the three fields are nulled; all six click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.userPortraitIcon = null;
    target.nickNameText = null;
    target.titleText = null;
  }
}
