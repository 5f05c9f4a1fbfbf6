/*
 * Binds the bus-line fragment's list from its inflated layout into the mListView field and nulls
 * that field on unbind. The list is looked up as required, so a layout without that id fails at
 * bind time.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

// Generated code from Butter Knife. Do not modify!
public class FavouriteCenterActivity$LineListFragment$$ViewBinder<T extends FavouriteCenterActivity.LineListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pinned_head_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.pinned_head_list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
