/*
 * Binds RouteActivity's image and list fields and wires three click handlers through ButterKnife.
 * station_iv calls stationIv with the clicked view, homepage_text calls homepage, and demo calls
 * demo. Each listener is a debouncing one, so a rapid repeated tap is dropped. unbind clears only
 * the two fields, and the listeners stay on their views.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class RouteActivity$$ViewBinder<T extends RouteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The station image both fills a field and gets a click handler, so a single lookup serves
    // both.
    view = finder.findRequiredView(source, R.id.station_iv, "field 'stationIv' and method 'stationIv'");
    target.stationIv = finder.castView(view, R.id.station_iv, "field 'stationIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.stationIv(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.homepage_text, "method 'homepage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.homepage();
      }
    });
    view = finder.findRequiredView(source, R.id.demo, "method 'demo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.demo();
      }
    });
  }

  @Override public void unbind(T target) {
    target.stationIv = null;
    target.listView = null;
  }
}
