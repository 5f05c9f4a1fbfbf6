/*
 * Looks up the seven views of a taxi page holder in an inflated layout by resource id and stores
 * them on the holder, while unbind nulls the same seven fields. findRequiredView fails when an id
 * is missing and names the field from its description string. castView casts each view to its
 * field's type, so a layout whose view types differ from the holder's declarations fails during
 * bind. callText is assigned without a cast because its field is a plain View.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class HomePageLinePageAdapterTaxi$ViewHolder$$ViewBinder<T extends HomePageLinePageAdapterTaxi.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taxi_layout, "field 'taxiLayout'");
    target.taxiLayout = finder.castView(view, R.id.taxi_layout, "field 'taxiLayout'");
    view = finder.findRequiredView(source, R.id.brand_icon, "field 'brandIcon'");
    target.brandIcon = finder.castView(view, R.id.brand_icon, "field 'brandIcon'");
    view = finder.findRequiredView(source, R.id.brand_text, "field 'brandText'");
    target.brandText = finder.castView(view, R.id.brand_text, "field 'brandText'");
    view = finder.findRequiredView(source, R.id.sub_brand_icon, "field 'subBrandIcon'");
    target.subBrandIcon = finder.castView(view, R.id.sub_brand_icon, "field 'subBrandIcon'");
    view = finder.findRequiredView(source, R.id.sub_brand_text, "field 'subBrandText'");
    target.subBrandText = finder.castView(view, R.id.sub_brand_text, "field 'subBrandText'");
    view = finder.findRequiredView(source, R.id.func_drawer, "field 'funcDrawer'");
    target.funcDrawer = finder.castView(view, R.id.func_drawer, "field 'funcDrawer'");
    view = finder.findRequiredView(source, R.id.call_text, "field 'callText'");
    target.callText = view;
  }

  /**
   * Clearing every field lets the holder drop its references to the layout's views.
   */
  @Override public void unbind(T target) {
    target.taxiLayout = null;
    target.brandIcon = null;
    target.brandText = null;
    target.subBrandIcon = null;
    target.subBrandText = null;
    target.funcDrawer = null;
    target.callText = null;
  }
}
