/*
 * Binds the four views of a line list row into a LineListAdapter.ViewHolder by resource id, and
 * clears them again; bind looks up each view in the source and casts it to its field's type, and
 * unbind sets the same four fields to null.
 */
package com.galbevio.icity.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.viewpagerindicator.PageIndicator;
import com.galbevio.icity.R;

public class LineListAdapter$ViewHolder$$ViewBinder<T extends LineListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched with findRequiredView before it is cast, and the description string names
   * the field in the failure that findRequiredView reports when the row layout lacks that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    target.listItemLayout = finder.castView(view, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    view = finder.findRequiredView(source, R.id.func_drawer, "field 'funcDrawer'");
    target.funcDrawer = finder.castView(view, R.id.func_drawer, "field 'funcDrawer'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp_pages, "field 'vp'");
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
  }

  @Override public void unbind(T target) {
    target.listItemLayout = null;
    target.funcDrawer = null;
    target.vp = null;
    target.pageIndicator = null;
  }
}
