/*
 * Connects each view field of a FavouriteLineAdapter.ViewHolder to its view inside one list-row
 * layout, and disconnects them again. bind looks up every view by its resource id through the
 * ButterKnife finder. It casts the view where the field has a narrower type than View. unbind
 * clears the same ten fields.
 */
package com.galbevio.icity.ui;

import android.view.View;

import com.galbevio.icity.R;

public class FavouriteLineAdapter$ViewHolder$$ViewBinder<T extends com.galbevio.icity.ui.FavouriteLineAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Every view is searched for in source, the row layout, and is required. The quoted field name
   * lets a missing or wrongly typed view be reported against the field it was meant for.
   * contentFrame and removeText are plain View fields, so they are assigned without castView.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.contentFrame = view;
    view = finder.findRequiredView(source, R.id.remove_text, "field 'removeText'");
    target.removeText = view;
    view = finder.findRequiredView(source, R.id.lineNameText, "field 'lineNameText'");
    target.lineNameText = finder.castView(view, R.id.lineNameText, "field 'lineNameText'");
    // lineLogoIcon is filled from the real_time_icon id, matching its @Bind annotation in
    // ViewHolder.
    view = finder.findRequiredView(source, R.id.real_time_icon, "field 'lineLogoIcon'");
    target.lineLogoIcon = finder.castView(view, R.id.real_time_icon, "field 'lineLogoIcon'");
    view = finder.findRequiredView(source, R.id.terminal_pre_icon, "field 'terminalPreIcon'");
    target.terminalPreIcon = finder.castView(view, R.id.terminal_pre_icon, "field 'terminalPreIcon'");
    view = finder.findRequiredView(source, R.id.terminal_pre_text, "field 'terminalPreText'");
    target.terminalPreText = finder.castView(view, R.id.terminal_pre_text, "field 'terminalPreText'");
    view = finder.findRequiredView(source, R.id.terminal_text, "field 'terminalText'");
    target.terminalText = finder.castView(view, R.id.terminal_text, "field 'terminalText'");
    view = finder.findRequiredView(source, R.id.current_pre_icon, "field 'currentPreIcon'");
    target.currentPreIcon = finder.castView(view, R.id.current_pre_icon, "field 'currentPreIcon'");
    view = finder.findRequiredView(source, R.id.current_pre_text, "field 'currentPreText'");
    target.currentPreText = finder.castView(view, R.id.current_pre_text, "field 'currentPreText'");
    view = finder.findRequiredView(source, R.id.current_text, "field 'currentStationText'");
    target.currentStationText = finder.castView(view, R.id.current_text, "field 'currentStationText'");
  }

  /**
   * Clears exactly the fields that bind sets, so both lists must change together when a field is
   * added or removed.
   */
  @Override public void unbind(T target) {
    target.contentFrame = null;
    target.removeText = null;
    target.lineNameText = null;
    target.lineLogoIcon = null;
    target.terminalPreIcon = null;
    target.terminalPreText = null;
    target.terminalText = null;
    target.currentPreIcon = null;
    target.currentPreText = null;
    target.currentStationText = null;
  }
}
