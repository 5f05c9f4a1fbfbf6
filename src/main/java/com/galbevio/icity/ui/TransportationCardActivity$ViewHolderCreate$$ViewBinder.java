/*
 * Fills the nickname and card-number fields of the new-card row holder from its inflated row view
 * and fails if either id is missing; unbind nulls both fields again.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class TransportationCardActivity$ViewHolderCreate$$ViewBinder<T extends TransportationCardActivity.ViewHolderCreate> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.transp_card_nickname, "field 'nickNameText'");
    target.nickNameText = finder.castView(view, R.id.transp_card_nickname, "field 'nickNameText'");
    view = finder.findRequiredView(source, R.id.transp_card_number, "field 'cardNumberText'");
    target.cardNumberText = finder.castView(view, R.id.transp_card_number, "field 'cardNumberText'");
  }

  @Override public void unbind(T target) {
    target.nickNameText = null;
    target.cardNumberText = null;
  }
}
