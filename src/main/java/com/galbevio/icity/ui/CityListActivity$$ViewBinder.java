/*
 * Attaches the city list screen's six views to its fields: the pinned-header list, title, progress
 * bar, search field, content frame and search clear control. bind looks each one up as a required
 * view by id and casts all but the last to the field's type. unbind sets all six fields back to
 * null.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.ui.PinnedHeaderListView.PinnedHeaderListView;

public class CityListActivity$$ViewBinder<T extends CityListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pinned_head_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.pinned_head_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.loading_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.loading_progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.search_text, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.contentFrame = finder.castView(view, R.id.content_frame, "field 'contentFrame'");
    // The clear control is stored as a plain View, so no cast is needed, though a missing view
    // still fails the required lookup.
    view = finder.findRequiredView(source, R.id.search_text_clear, "field 'searchTextClear'");
    target.searchTextClear = view;
  }

  /**
   * Once this runs, each of the six fields is null and must not be used by the activity.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.titleText = null;
    target.progressBar = null;
    target.searchText = null;
    target.contentFrame = null;
    target.searchTextClear = null;
  }
}
