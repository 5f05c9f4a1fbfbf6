package com.galbevio.icity.ui;

import android.os.Bundle;

import com.galbevio.icity.model.GalbevioSchemeManager;

import timber.log.Timber;

/**
 * Entry point for "hezai" scheme links: it hands the full URI to GalbevioSchemeManager and then
 * always finishes, so it never stays on screen.
 */
public class GalbevioRouteActivity extends GalbevioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.e("onCreate() ");
        if (getIntent().getData() != null) {
            // The scheme comparison is case-sensitive, and URIs with any other scheme are ignored.
            if ("hezai".equals(getIntent().getData().getScheme())) {
                String uri = getIntent().getData().toString();
                GalbevioSchemeManager.getInstance().routeOutlet(this, uri);
            }
        }
        finish();
    }
}
