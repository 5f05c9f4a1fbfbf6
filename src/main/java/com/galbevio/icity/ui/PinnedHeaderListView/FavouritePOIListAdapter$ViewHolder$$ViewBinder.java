/*
 * Implements ButterKnife's ViewBinder for FavouritePOIListAdapter.ViewHolder. bind finds each
 * required view of a favourite row by id and stores it on the holder, cast to the field's type,
 * and unbind sets the same seven fields back to null.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class FavouritePOIListAdapter$ViewHolder$$ViewBinder<T extends FavouritePOIListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if an id is missing from the row layout and names the field in its
    // message, so the row layout must contain all seven ids.
    view = finder.findRequiredView(source, R.id.result_name, "field 'name'");
    target.name = finder.castView(view, R.id.result_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.result_description, "field 'description'");
    target.description = finder.castView(view, R.id.result_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.result_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.result_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'editText'");
    target.editText = finder.castView(view, R.id.edit_text, "field 'editText'");
    view = finder.findRequiredView(source, R.id.remove_text, "field 'removeText'");
    target.removeText = finder.castView(view, R.id.remove_text, "field 'removeText'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.contentFrame = finder.castView(view, R.id.content_frame, "field 'contentFrame'");
    // The divider field is a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.result_divider, "field 'divider'");
    target.divider = view;
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.description = null;
    target.icon = null;
    target.editText = null;
    target.removeText = null;
    target.contentFrame = null;
    target.divider = null;
  }
}
