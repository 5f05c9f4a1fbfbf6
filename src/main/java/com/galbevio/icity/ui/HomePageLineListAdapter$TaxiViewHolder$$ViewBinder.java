/*
 * Fills a TaxiViewHolder with the two views a taxi row needs, its page pager and its circle
 * indicator, and fails if either id is missing from the row. unbind nulls both fields and leaves
 * the holder's other fields as they are.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class HomePageLineListAdapter$TaxiViewHolder$$ViewBinder<T extends HomePageLineListAdapter.TaxiViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp_pages, "field 'vp'");
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
  }

  @Override public void unbind(T target) {
    target.vp = null;
    target.pageIndicator = null;
  }
}
