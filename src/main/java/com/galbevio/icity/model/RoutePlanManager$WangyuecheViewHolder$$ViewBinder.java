/*
 * Binds the five views of one brand card to a RoutePlanManager.WangyuecheViewHolder and clears
 * them again on unbind. Each id is looked up in the card view passed as source, cast to the
 * field's type and stored. The background view is a plain View and needs no cast.
 */
package com.galbevio.icity.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class RoutePlanManager$WangyuecheViewHolder$$ViewBinder<T extends RoutePlanManager.WangyuecheViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * RoutePlanManager calls this with a freshly inflated card each time, so each holder refers to
   * exactly one card. A card layout missing any of these ids fails on that lookup.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.route_plan_brand_image, "field 'wangyuecheBrandIcon'");
    target.wangyuecheBrandIcon = finder.castView(view, R.id.route_plan_brand_image, "field 'wangyuecheBrandIcon'");
    view = finder.findRequiredView(source, R.id.route_plan_brand_text, "field 'wangyuecheBrandText'");
    target.wangyuecheBrandText = finder.castView(view, R.id.route_plan_brand_text, "field 'wangyuecheBrandText'");
    view = finder.findRequiredView(source, R.id.route_plan_brand_backgroung, "field 'wazngyuecheBrandBackground'");
    target.wazngyuecheBrandBackground = view;
    view = finder.findRequiredView(source, R.id.route_plan_time_text, "field 'durationText'");
    target.durationText = finder.castView(view, R.id.route_plan_time_text, "field 'durationText'");
    view = finder.findRequiredView(source, R.id.route_plan_distance_text, "field 'distanceText'");
    target.distanceText = finder.castView(view, R.id.route_plan_distance_text, "field 'distanceText'");
  }

  @Override public void unbind(T target) {
    target.wangyuecheBrandIcon = null;
    target.wangyuecheBrandText = null;
    target.wazngyuecheBrandBackground = null;
    target.durationText = null;
    target.distanceText = null;
  }
}
