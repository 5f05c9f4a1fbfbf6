/*
 * Assigns the image view, title label and toolbar of the image viewer screen from their ids, and
 * nulls them on unbind. The toolbar field comes from the my_awesome_toolbar id and the title from
 * navigation_title.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class ImageViewerActivity$$ViewBinder<T extends com.galbevio.icity.ui.ImageViewerActivity>
		implements ButterKnife.ViewBinder<T> {
	/**
	 * A missing id makes findRequiredView fail with an error that names the field.
	 */
	@Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
		target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
		view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
		target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
		view = finder.findRequiredView(source, R.id.my_awesome_toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.my_awesome_toolbar, "field 'toolbar'");
	}

	@Override public void unbind(T target) {
		target.imageView = null;
		target.titleText = null;
		target.toolbar = null;
	}
}
