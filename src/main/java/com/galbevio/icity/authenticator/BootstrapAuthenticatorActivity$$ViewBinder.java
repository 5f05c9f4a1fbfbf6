/*
 * Wires a BootstrapAuthenticatorActivity to its layout. bind looks up each view by id in source
 * through the Finder, casts it to the field's type and stores it on the target, and unbind sets
 * those fields back to null. Every lookup is required, so bind must run after the layout is in
 * place. The quoted field or method names describe the binding in the error raised when a view is
 * missing or has the wrong type.
 */
package com.galbevio.icity.authenticator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the login form, title and user views, and wires the back click through a debouncing
 * listener.
 */
public class BootstrapAuthenticatorActivity$$ViewBinder<T extends BootstrapAuthenticatorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for each lookup; the typed field receives the cast result.
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_number, "field 'phoneText'");
    // castView casts to the field's type, so a widget of another class fails during bind rather
    // than at first use.
    target.phoneText = finder.<AutoCompleteTextView>castView(view, R.id.et_phone_number, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordText'");
    target.passwordText = finder.<EditText>castView(view, R.id.et_password, "field 'passwordText'");
    view = finder.findRequiredView(source, R.id.get_verify_code_text, "field 'getVerifyCodeText'");
    target.getVerifyCodeText = finder.<TextView>castView(view, R.id.get_verify_code_text, "field 'getVerifyCodeText'");
    view = finder.findRequiredView(source, R.id.get_verify_code_count_down_text, "field 'verifyCodeCountDownText'");
    target.verifyCodeCountDownText = finder.<TextView>castView(view, R.id.get_verify_code_count_down_text, "field 'verifyCodeCountDownText'");
    view = finder.findRequiredView(source, R.id.eula_agreement_text, "field 'eulaAgreementText'");
    target.eulaAgreementText = finder.<TextView>castView(view, R.id.eula_agreement_text, "field 'eulaAgreementText'");
    view = finder.findRequiredView(source, R.id.b_signin, "field 'signInButton'");
    target.signInButton = finder.<Button>castView(view, R.id.b_signin, "field 'signInButton'");
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'titleText'");
    target.titleText = finder.<TextView>castView(view, R.id.navigation_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.third_party_login_layout, "field 'thirdPartyLoginLayout'");
    target.thirdPartyLoginLayout = finder.<ViewGroup>castView(view, R.id.third_party_login_layout, "field 'thirdPartyLoginLayout'");
    view = finder.findRequiredView(source, R.id.user_name_text, "field 'userNameText'");
    target.userNameText = finder.<TextView>castView(view, R.id.user_name_text, "field 'userNameText'");
    view = finder.findRequiredView(source, R.id.user_portrait_icon, "field 'userPortraitIcon'");
    // The portrait is bound as a CircleImageView, so the layout must use that widget class at this
    // id.
    target.userPortraitIcon = finder.<CircleImageView>castView(view, R.id.user_portrait_icon, "field 'userPortraitIcon'");
    // This view is not stored. It only gets a click listener that calls onBackClick, so the
    // activity has no field for the back button.
    view = finder.findRequiredView(source, R.id.title_bar_back_button, "method 'onBackClick'");
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a fast double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on its view.
   */
  @Override public void unbind(T target) {
    // These are the same ten fields bind sets, in the same order; the target must not use them
    // after this.
    target.phoneText = null;
    target.passwordText = null;
    target.getVerifyCodeText = null;
    target.verifyCodeCountDownText = null;
    target.eulaAgreementText = null;
    target.signInButton = null;
    target.titleText = null;
    target.thirdPartyLoginLayout = null;
    target.userNameText = null;
    target.userPortraitIcon = null;
  }
}
