/*
 * Looks up the four required views of EventCompetitionActivity by id within the source and stores
 * them in the activity's fields, and unbind clears the same fields. bind must run after the layout
 * holding those ids is in place, because every lookup is required rather than optional.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class EventCompetitionActivity$$ViewBinder<T extends com.galbevio.icity.ui.EventCompetitionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_progressbar, "field 'loadingProgress'");
    target.loadingProgress = finder.castView(view, R.id.loading_progressbar, "field 'loadingProgress'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.contentFrame = finder.castView(view, R.id.content_frame, "field 'contentFrame'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.refresh_button, "field 'refresh_button'");
    // The refresh button is kept as a plain View, so no cast is needed.
    target.refresh_button = view;
  }

  @Override public void unbind(T target) {
    target.loadingProgress = null;
    target.contentFrame = null;
    target.titleText = null;
    target.refresh_button = null;
  }
}
