/*
 * Connects the ten view fields of CompetitionResultActivity to their views and disconnects them
 * again, as a ButterKnife view binder. bind looks up each view by its resource id in the given
 * source through the finder, casts it to the field's declared type and stores it on the target.
 * unbind sets the same fields back to null. bind has to run before the activity touches any of
 * these fields, and after unbind they stay null until bind runs again.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class CompetitionResultActivity$$ViewBinder<T extends CompetitionResultActivity> implements
    ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each result is cast and stored before the next
    // lookup replaces it.
    View view;
    // The quoted text names the field in the error ButterKnife reports when a required view is not
    // found in the source.
    view = finder.findRequiredView(source, R.id.team_icon, "field 'teamIcon'");
    target.teamIcon = finder.castView(view, R.id.team_icon, "field 'teamIcon'");
    view = finder.findRequiredView(source, R.id.team_background, "field 'teamBackground'");
    target.teamBackground = finder.castView(view, R.id.team_background, "field 'teamBackground'");
    view = finder.findRequiredView(source, R.id.team_id, "field 'teamIdText'");
    target.teamIdText = finder.castView(view, R.id.team_id, "field 'teamIdText'");
    view = finder.findRequiredView(source, R.id.team_name, "field 'teamNameText'");
    target.teamNameText = finder.castView(view, R.id.team_name, "field 'teamNameText'");
    view = finder.findRequiredView(source, R.id.team_slogan, "field 'teamSloganText'");
    target.teamSloganText = finder.castView(view, R.id.team_slogan, "field 'teamSloganText'");
    view = finder.findRequiredView(source, R.id.rank_icon, "field 'rankIcon'");
    target.rankIcon = finder.castView(view, R.id.rank_icon, "field 'rankIcon'");
    view = finder.findRequiredView(source, R.id.time_icon, "field 'timeIcon'");
    target.timeIcon = finder.castView(view, R.id.time_icon, "field 'timeIcon'");
    view = finder.findRequiredView(source, R.id.rank_text, "field 'rankText'");
    target.rankText = finder.castView(view, R.id.rank_text, "field 'rankText'");
    view = finder.findRequiredView(source, R.id.finish_time_text, "field 'finishTimeText'");
    target.finishTimeText = finder.castView(view, R.id.finish_time_text, "field 'finishTimeText'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.navigation_title, "field 'titleText'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field bound above drops the activity's references to its views, and this list
    // matches bind one for one.
    target.teamIcon = null;
    target.teamBackground = null;
    target.teamIdText = null;
    target.teamNameText = null;
    target.teamSloganText = null;
    target.rankIcon = null;
    target.timeIcon = null;
    target.rankText = null;
    target.finishTimeText = null;
    target.titleText = null;
  }
}
