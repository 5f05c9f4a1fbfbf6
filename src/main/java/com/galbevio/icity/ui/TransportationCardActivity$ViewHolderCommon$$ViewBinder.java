/*
 * Fills the seven view fields of a saved-card row holder from the row view passed as source. Each
 * id gets one required lookup and a cast, so a row layout that lacks any of these ids fails at
 * bind time. The activity's adapter calls this through ButterKnife.bind right after inflating the
 * common row layout. No listeners are set here; the adapter attaches the remove and
 * default-checkbox listeners on every bind.
 */
package com.galbevio.icity.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

public class TransportationCardActivity$ViewHolderCommon$$ViewBinder<T extends TransportationCardActivity.ViewHolderCommon> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.default_chk, "field 'defaultChk'");
    target.defaultChk = finder.castView(view, R.id.default_chk, "field 'defaultChk'");
    view = finder.findRequiredView(source, R.id.transp_card_nickname, "field 'nickNameText'");
    target.nickNameText = finder.castView(view, R.id.transp_card_nickname, "field 'nickNameText'");
    view = finder.findRequiredView(source, R.id.transp_card_number, "field 'cardNumberText'");
    target.cardNumberText = finder.castView(view, R.id.transp_card_number, "field 'cardNumberText'");
    view = finder.findRequiredView(source, R.id.query_status, "field 'queryStatusText'");
    target.queryStatusText = finder.castView(view, R.id.query_status, "field 'queryStatusText'");
    view = finder.findRequiredView(source, R.id.transp_card_balance_pre_text, "field 'cardBalancePreText'");
    target.cardBalancePreText = finder.castView(view, R.id.transp_card_balance_pre_text, "field 'cardBalancePreText'");
    view = finder.findRequiredView(source, R.id.transp_card_balance_text, "field 'cardBalanceText'");
    target.cardBalanceText = finder.castView(view, R.id.transp_card_balance_text, "field 'cardBalanceText'");
    // The view is cast to CardView, so remove_card_view in the row layout must be of that type for
    // castView to succeed.
    view = finder.findRequiredView(source, R.id.remove_card_view, "field 'removeCardView'");
    target.removeCardView = finder.castView(view, R.id.remove_card_view, "field 'removeCardView'");
  }

  /**
   * Clears the same seven fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.defaultChk = null;
    target.nickNameText = null;
    target.cardNumberText = null;
    target.queryStatusText = null;
    target.cardBalancePreText = null;
    target.cardBalanceText = null;
    target.removeCardView = null;
  }
}
