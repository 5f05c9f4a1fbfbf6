/*
 * Binds DemoActivity's image view and list view to their fields and wires three click handlers, as
 * a ButterKnife view binder. The image view is both stored and clickable. homepage_text and demo
 * are looked up only to attach listeners, so unbind has just the two stored fields to clear.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

public class DemoActivity$$ViewBinder<T extends DemoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.station_iv,
      "field 'stationIv' and method 'stationIv'");
    target.stationIv = finder.castView(view, R.id.station_iv, "field 'stationIv'");
    // The debouncing listener drops further clicks that come right after one is handled, and
    // passes the clicked view on to stationIv.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stationIv(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.homepage_text, "method 'homepage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.homepage();
      }
    });
    view = finder.findRequiredView(source, R.id.demo, "method 'demo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.demo();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.stationIv = null;
    target.listView = null;
  }
}
