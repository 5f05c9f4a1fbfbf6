/*
 * Attaches TransportationCardActivity's view fields and click handlers to views in its layout.
 * bind looks up each id through the finder and casts the view into the matching field; the finder
 * fails with the quoted description when an id is missing. Clickable views get a
 * DebouncingOnClickListener that forwards the click to the activity method. unbind later clears
 * the six fields; add_image has a click handler but no field.
 */
package com.galbevio.icity.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class TransportationCardActivity$$ViewBinder<T extends TransportationCardActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run after the activity has set its content view, because every lookup is required and
   * source has to contain each id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_image, "field 'backImage' and method 'onBackImageClicked'");
    target.backImage = finder.castView(view, R.id.back_image, "field 'backImage'");
    // DebouncingOnClickListener ignores a quick repeat click, so a double tap on back calls
    // onBackImageClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackImageClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.save_text, "field 'saveText' and method 'onSaveTextClicked'");
    target.saveText = finder.castView(view, R.id.save_text, "field 'saveText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveTextClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_text, "field 'cancelText' and method 'onCancelTextClicked'");
    target.cancelText = finder.castView(view, R.id.cancel_text, "field 'cancelText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelTextClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.not_login_layout, "field 'notLoginLayout'");
    target.notLoginLayout = finder.castView(view, R.id.not_login_layout, "field 'notLoginLayout'");
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.my_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onLoginClick'");
    target.loginBtn = finder.castView(view, R.id.login_btn, "field 'loginBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
    // add_image is bound for its click only, so unbind has nothing to reset for it.
    view = finder.findRequiredView(source, R.id.add_image, "method 'onAddCardClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddCardClicked(p0);
      }
    });
  }

  /**
   * Only the fields are nulled here; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.backImage = null;
    target.saveText = null;
    target.cancelText = null;
    target.notLoginLayout = null;
    target.recyclerView = null;
    target.loginBtn = null;
  }
}
