/*
 * Binds the views and click handler that the line detail screen declares through Butter Knife
 * annotations. bind looks up each required view in source, casts it to the field's type and stores
 * it on target, then routes taps on back_image to target.back() through a debouncing listener.
 */
package com.galbevio.icity.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.viewpagerindicator.PageIndicator;
import com.galbevio.icity.R;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;

public class LineDetailActivity$$ViewBinder<T extends LineDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.parallax_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vp_pages, "field 'viewPager'");
    // A missing back_image makes findRequiredView fail, just as it does for the three fields.
    view = finder.findRequiredView(source, R.id.back_image, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
  }

  /**
   * Only the three view fields are cleared. The click listener stays attached to back_image.
   */
  @Override public void unbind(T target) {
    target.pageIndicator = null;
    target.mListView = null;
    target.viewPager = null;
  }
}
