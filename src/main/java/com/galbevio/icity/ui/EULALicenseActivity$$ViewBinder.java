/*
 * Binds EULALicenseActivity's title text view and web view to their fields by resource id, and
 * clears both fields again in unbind. A missing view, or one of the wrong type, makes bind fail
 * instead of leaving a field null.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class EULALicenseActivity$$ViewBinder<T extends EULALicenseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.main_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.main_webview, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.titleText = null;
    target.webView = null;
  }
}
