/*
 * Copies the four views of an event page holder out of an inflated layout by resource id, and
 * unbind clears the same fields. findRequiredView fails when an id is missing and names the field
 * from its description string. castView converts each view to the field's declared type, while
 * background_linear_layout is stored uncast because its field is a plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class HomePageLinePageAdapterEvent$ViewHolder$$ViewBinder<T extends HomePageLinePageAdapterEvent.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subtitle_text, "field 'subTitleText'");
    target.subTitleText = finder.castView(view, R.id.subtitle_text, "field 'subTitleText'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.campaign_event_background, "field 'campaignEventBackground'");
    target.campaignEventBackground = finder.castView(view, R.id.campaign_event_background, "field 'campaignEventBackground'");
    view = finder.findRequiredView(source, R.id.background_linear_layout, "field 'background_linear_layout'");
    target.background_linear_layout = view;
  }

  /**
   * Nulling every field lets the holder drop its references to the layout's views.
   */
  @Override public void unbind(T target) {
    target.subTitleText = null;
    target.titleText = null;
    target.campaignEventBackground = null;
    target.background_linear_layout = null;
  }
}
