/*
 * Binds the position fragment's pinned-header list into mListView, casting it explicitly to
 * PinnedHeaderListView. Unbind sets the field back to null so the fragment stops holding the view.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.ui.PinnedHeaderListView.PinnedHeaderListView;

// Generated code from Butter Knife. Do not modify!
public class FavouriteCenterActivity$PositionFragment$$ViewBinder<T extends FavouriteCenterActivity.PositionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pinned_head_list_view, "field 'mListView'");
    target.mListView = finder.<PinnedHeaderListView>castView(view, R.id.pinned_head_list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
