/*
 * Connects UserInfoActivity to its inflated layout. bind looks up eight views by id, casts each to
 * the type of its field and stores it on the activity. It also attaches click listeners that
 * forward taps on the back, cancel, edit and save views to onBackClick, onCancelClick, onEditClick
 * and onSaveClick. unbind clears the same eight fields. The logout view is only stored here; its
 * click handler is attached by the activity itself in onCreate.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Every view here is required: findRequiredView throws when the id is absent from source, and
   * the quoted text names the field (and method) in that error. A layout missing any of these ids
   * therefore fails at bind time instead of leaving a null field to crash later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View progressView;
    progressView = (View) finder.findRequiredView(source, R.id.loading_progressbar, "field 'loadingProgress'");
    target.loadingProgress = (ProgressBar) finder.castView(progressView, R.id.loading_progressbar, "field 'loadingProgress'");

    View contentFrameView;
    contentFrameView = (View) finder.findRequiredView(source, R.id.content_frame, "field 'content_frame'");
    target.content_frame = (ViewGroup) finder.castView(contentFrameView, R.id.content_frame, "field 'content_frame'");

    View logoutTextView;
    logoutTextView = (View) finder.findRequiredView(source, R.id.logout_text, "field 'logoutText'");
    target.logoutText = (TextView) finder.castView(logoutTextView, R.id.logout_text, "field 'logoutText'");

    View backImageView;
    backImageView = (View) finder.findRequiredView(source, R.id.back_image, "field 'backImage' and method 'onBackClick'");
    target.backImage = (ImageView) finder.castView(backImageView, R.id.back_image, "field 'backImage'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession after a handled one,
    // so a double tap calls onBackClick once; the cancel, edit and save listeners below behave the
    // same way.
    backImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackClick();
      }
    });

    View cancelTextView;
    cancelTextView = (View) finder.findRequiredView(source, R.id.cancel_text, "field 'cancelText' and method 'onCancelClick'");
    target.cancelText = (TextView) finder.castView(cancelTextView, R.id.cancel_text, "field 'cancelText'");
    cancelTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelClick();
      }
    });

    View editTextView;
    editTextView = (View) finder.findRequiredView(source, R.id.edit_text, "field 'editText' and method 'onEditClick'");
    target.editText = (TextView) finder.castView(editTextView, R.id.edit_text, "field 'editText'");
    editTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditClick();
      }
    });

    View saveTextView;
    saveTextView = (View) finder.findRequiredView(source, R.id.save_text, "field 'saveText' and method 'onSaveClick'");
    target.saveText = (TextView) finder.castView(saveTextView, R.id.save_text, "field 'saveText'");
    saveTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSaveClick();
      }
    });

    View logoutSectionView;
    logoutSectionView = (View) finder.findRequiredView(source, R.id.logout_section, "field 'logoutSection'");
    target.logoutSection = (ViewGroup) finder.castView(logoutSectionView, R.id.logout_section, "field 'logoutSection'");
  }

  /**
   * Only the field references are cleared. The listeners stay attached to the views and still hold
   * target, so a click after unbind still reaches the activity's handler methods.
   */
  @Override public void unbind(T target) {
    target.loadingProgress = null;
    target.content_frame = null;
    target.logoutText = null;
    target.backImage = null;
    target.cancelText = null;
    target.editText = null;
    target.saveText = null;
    target.logoutSection = null;
  }
}
