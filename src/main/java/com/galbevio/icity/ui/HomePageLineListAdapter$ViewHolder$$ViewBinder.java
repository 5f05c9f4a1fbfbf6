/*
 * Fills a transit ViewHolder from a bus or metro row. It binds the row container, the collapsible
 * toolbar, the pager with its indicator, the detail, walk, reminder and favourite buttons, and two
 * spacers, each looked up by required id. Every view except the spacers is cast to its field's
 * type. unbind clears the same ten fields. Both the bus and the metro layouts are bound through
 * this class, so both must carry every id.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class HomePageLineListAdapter$ViewHolder$$ViewBinder<T extends HomePageLineListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
    view = finder.findRequiredView(source, R.id.route_detail_button, "field 'routeDetailButton'");
    target.routeDetailButton = finder.castView(view, R.id.route_detail_button, "field 'routeDetailButton'");
    view = finder.findRequiredView(source, R.id.walk_navi_button, "field 'walkNaviButton'");
    target.walkNaviButton = finder.castView(view, R.id.walk_navi_button, "field 'walkNaviButton'");
    // The walk and reminder spacers stay plain View references, so the adapter can hide each one
    // alongside its button.
    view = finder.findRequiredView(source, R.id.walk_navi_space, "field 'walkNavispace'");
    target.walkNavispace = view;
    view = finder.findRequiredView(source, R.id.route_remind_button, "field 'routeRemindButton'");
    target.routeRemindButton = finder.castView(view, R.id.route_remind_button, "field 'routeRemindButton'");
    view = finder.findRequiredView(source, R.id.route_remind_space, "field 'routeRemindSpace'");
    target.routeRemindSpace = view;
    view = finder.findRequiredView(source, R.id.route_collect_button, "field 'routeCollectButton'");
    target.routeCollectButton = finder.castView(view, R.id.route_collect_button, "field 'routeCollectButton'");
  }

  /**
   * Only these ten references are cleared; the holder's data list, page adapter, colour and
   * position fields keep their values.
   */
  @Override public void unbind(T target) {
    target.listItemLayout = null;
    target.funcDrawer = null;
    target.vp = null;
    target.pageIndicator = null;
    target.routeDetailButton = null;
    target.walkNaviButton = null;
    target.walkNavispace = null;
    target.routeRemindButton = null;
    target.routeRemindSpace = null;
    target.routeCollectButton = null;
  }
}
