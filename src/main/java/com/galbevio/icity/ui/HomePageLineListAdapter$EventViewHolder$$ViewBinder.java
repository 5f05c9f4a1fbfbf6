/*
 * Connects an EventViewHolder to the views of one inflated event row. bind looks up each required
 * view by resource id under source and stores it in the holder's matching field, cast to that
 * field's declared type. unbind sets every one of those fields back to null. The adapter calls
 * ButterKnife.bind(holder, convertView) once, when it inflates a new event row, and then reuses
 * the filled holder whenever that row is recycled.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class HomePageLineListAdapter$EventViewHolder$$ViewBinder<T extends HomePageLineListAdapter.EventViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The last argument of each lookup only names the field in the error that findRequiredView or
   * castView raises. That error is raised when the id is absent from source or the found view has
   * the wrong type, so every id listed here must exist in the event layout or binding fails at
   * once.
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
    // Text, image and container of button slot 1; slots 2 to 4 repeat the same three ids.
    // drawSingleOutletButtonOfEvent shows either the image or the text of a slot, never both.
    view = finder.findRequiredView(source, R.id.button_text_1, "field 'buttonText1'");
    target.buttonText1 = finder.castView(view, R.id.button_text_1, "field 'buttonText1'");
    view = finder.findRequiredView(source, R.id.button_image_1, "field 'buttonImage1'");
    target.buttonImage1 = finder.castView(view, R.id.button_image_1, "field 'buttonImage1'");
    view = finder.findRequiredView(source, R.id.button_layout_1, "field 'buttonLayout1'");
    target.buttonLayout1 = finder.castView(view, R.id.button_layout_1, "field 'buttonLayout1'");
    view = finder.findRequiredView(source, R.id.button_text_2, "field 'buttonText2'");
    target.buttonText2 = finder.castView(view, R.id.button_text_2, "field 'buttonText2'");
    view = finder.findRequiredView(source, R.id.button_image_2, "field 'buttonImage2'");
    target.buttonImage2 = finder.castView(view, R.id.button_image_2, "field 'buttonImage2'");
    view = finder.findRequiredView(source, R.id.button_layout_2, "field 'buttonLayout2'");
    target.buttonLayout2 = finder.castView(view, R.id.button_layout_2, "field 'buttonLayout2'");
    view = finder.findRequiredView(source, R.id.button_text_3, "field 'buttonText3'");
    target.buttonText3 = finder.castView(view, R.id.button_text_3, "field 'buttonText3'");
    view = finder.findRequiredView(source, R.id.button_image_3, "field 'buttonImage3'");
    target.buttonImage3 = finder.castView(view, R.id.button_image_3, "field 'buttonImage3'");
    view = finder.findRequiredView(source, R.id.button_layout_3, "field 'buttonLayout3'");
    target.buttonLayout3 = finder.castView(view, R.id.button_layout_3, "field 'buttonLayout3'");
    view = finder.findRequiredView(source, R.id.button_text_4, "field 'buttonText4'");
    target.buttonText4 = finder.castView(view, R.id.button_text_4, "field 'buttonText4'");
    view = finder.findRequiredView(source, R.id.button_image_4, "field 'buttonImage4'");
    target.buttonImage4 = finder.castView(view, R.id.button_image_4, "field 'buttonImage4'");
    view = finder.findRequiredView(source, R.id.button_layout_4, "field 'buttonLayout4'");
    target.buttonLayout4 = finder.castView(view, R.id.button_layout_4, "field 'buttonLayout4'");
    // The four spacers are declared as plain View, so they are stored without castView.
    // bindEventView shows or hides each spacer together with its button slot.
    view = finder.findRequiredView(source, R.id.button_space1, "field 'buttonSpace1'");
    target.buttonSpace1 = view;
    view = finder.findRequiredView(source, R.id.button_space2, "field 'buttonSpace2'");
    target.buttonSpace2 = view;
    view = finder.findRequiredView(source, R.id.button_space3, "field 'buttonSpace3'");
    target.buttonSpace3 = view;
    view = finder.findRequiredView(source, R.id.button_space4, "field 'buttonSpace4'");
    target.buttonSpace4 = view;
  }

  /**
   * Only the holder's references are cleared; the row's views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.listItemLayout = null;
    target.funcDrawer = null;
    target.vp = null;
    target.pageIndicator = null;
    target.buttonText1 = null;
    target.buttonImage1 = null;
    target.buttonLayout1 = null;
    target.buttonText2 = null;
    target.buttonImage2 = null;
    target.buttonLayout2 = null;
    target.buttonText3 = null;
    target.buttonImage3 = null;
    target.buttonLayout3 = null;
    target.buttonText4 = null;
    target.buttonImage4 = null;
    target.buttonLayout4 = null;
    target.buttonSpace1 = null;
    target.buttonSpace2 = null;
    target.buttonSpace3 = null;
    target.buttonSpace4 = null;
  }
}
