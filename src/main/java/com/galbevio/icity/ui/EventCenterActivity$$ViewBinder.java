/*
 * Binds the activity's loading spinner, list and title fields to the views with matching ids in
 * the source, and clears those fields again on unbind. bind has to run before the activity reads
 * any of the three fields.
 */
package com.galbevio.icity.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class EventCenterActivity$$ViewBinder<T extends com.galbevio.icity.ui.EventCenterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id goes through findRequiredView and then castView. A missing view, or one of the wrong
   * widget type, fails with a message that uses the quoted field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.loading_progressbar, "field 'loading_progressbar'");
    target.loading_progressbar = (ProgressBar) finder.castView(view, R.id.loading_progressbar, "field 'loading_progressbar'");
    view = (View) finder.findRequiredView(source, R.id.my_recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.my_recycler_view, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = (TextView) finder.castView(view, R.id.navigation_title, "field 'titleText'");
  }

  /**
   * Nulls every field that bind set, so the activity stops holding the views after unbind.
   */
  @Override public void unbind(T target) {
    target.loading_progressbar = null;
    target.recyclerView = null;
    target.titleText = null;
  }
}
