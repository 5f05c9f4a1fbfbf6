/*
 * Runs the phone-number login and account-binding screen. The user requests an SMS verification
 * code and enters it, or it is filled in from an incoming SMS, and handleLogin sends the number
 * and code to BootstrapService on a background task. WeChat and Weibo sign-ins return through
 * local broadcasts into the request*UserInfo tasks. An account that is already linked logs in
 * directly; otherwise the third-party profile is kept in wechatUser or weiboUser, and the screen
 * switches to binding a phone number, which the next handleLogin uploads. On success
 * onAuthenticationResult stores the account through finishLogin or finishConfirmCredentials and
 * returns the result to the AccountManager caller, while each receiver and the bus subscription is
 * paired with a lifecycle callback.
 */
package com.galbevio.icity.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.entity.LoginResponse;
import com.galbevio.icity.entity.UserInfoResponse;
import com.galbevio.icity.entity.WechatAccessTokenResponse;
import com.galbevio.icity.entity.WechatUserInfoResponse;
import com.galbevio.icity.entity.WeiboUserInfoResponse;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.entity.GalbevioWechatUser;
import com.galbevio.icity.entity.GalbevioWeiboUser;
import com.galbevio.icity.events.UnAuthorizedErrorEvent;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.TransportationCardManager;
import com.galbevio.icity.model.GalbevioImageLoader;
import com.galbevio.icity.ui.EULALicenseActivity;
import com.galbevio.icity.ui.TextWatcherAdapter;
import com.galbevio.icity.ui.UserInfoNewbieActivity;
import com.galbevio.icity.ui.WBAuthActivity;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.NetworkUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.TypedFileUtils;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;
import com.galbevio.icity.wxapi.WXEntryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.mime.TypedFile;

import timber.log.Timber;

/**
 * Activity which displays login screen to the user.
 */
public class BootstrapAuthenticatorActivity extends ActionBarAccountAuthenticatorActivity {

    /**
     * Ids for the legacy showDialog/dismissDialog API; onCreateDialog turns each into a progress
     * dialog with its own message, and any other id gets the generic request message.
     */
    private static final int LOGIN_DIALOG_ID = 0;
    private static final int VERIFYING_DIALOG_ID = 1;
    private static final int BINDING_DIALOG_ID = 2;
    /** The Intent flag to confirm credentials. */
    public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";
    /** The Intent extra to store password. */
    public static final String PARAM_PASSWORD = "password";
    /** The Intent extra to store username. */
    public static final String PARAM_USERNAME = "username";
    /** The Intent extra to store auth token type. */
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    /**
     * Was the original caller asking for an entirely new account?
     */
    protected boolean requestNewAccount = false;

    /**
     * Account name: it starts as the PARAM_USERNAME extra and is overwritten with the submitted
     * phone number, or with the number returned for a linked third-party account, before
     * finishLogin builds the Account.
     */
    private String userName;
    /**
     * Holds the verification code that was in passwordText when handleLogin ran; finishLogin and
     * finishConfirmCredentials store it as the account password.
     */
    private String password;
    /**
     * From the PARAM_AUTHTOKEN_TYPE extra; finishLogin adds the token to its result only when this
     * equals the account type string.
     */
    private String authTokenType;
    private String authToken;
    private String token;
    private Long lastLoginTime;

    private AccountManager accountManager;
    /**
     * Non-null only while a login task is running; handleLogin ignores clicks while it is set, and
     * the task's onFinally clears it.
     */
    private SafeAsyncTask<Boolean> authenticationTask;

    @Bind(R.id.et_phone_number)
    protected AutoCompleteTextView phoneText;
    @Bind(R.id.et_password)
    protected EditText passwordText;
    @Bind(R.id.get_verify_code_text)
    protected TextView getVerifyCodeText;
    @Bind(R.id.get_verify_code_count_down_text)
    protected TextView verifyCodeCountDownText;
    @Bind(R.id.eula_agreement_text)
    protected TextView eulaAgreementText;
    @Bind(R.id.b_signin)
    protected Button signInButton;
    @Bind(R.id.navigation_title)
    protected TextView titleText;
    @Bind(R.id.third_party_login_layout)
    protected ViewGroup thirdPartyLoginLayout;
    @Bind(R.id.user_name_text)
    protected TextView userNameText;
    @Bind(R.id.user_portrait_icon)
    protected CircleImageView userPortraitIcon;

    /**
     * Read once per instance from string resources through the application singleton; the SMS key
     * and secret go to SMSSDK.initSDK the first time a code is requested.
     */
    String SMS_APP_KEY = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_KEY);
    String SMS_APP_SECRET = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_SECRET);
    String WECHAT_APP_ID = BootstrapApplication.getInstance().getResources().getString(R.string.WECHAT_APP_ID);
    String WECHAT_APP_SECRET = BootstrapApplication.getInstance().getResources().getString(R.string.WECHAT_APP_SECRET);
    /**
     * One watcher is shared by the phone and code fields, so an edit to either one re-runs
     * updateUIWithValidation.
     */
    private final TextWatcher watcher = validationTextWatcher();
    /**
     * Chooses finishConfirmCredentials over finishLogin after a successful authentication.
     */
    private Boolean confirmCredentials = false;

    /**
     * Request code for the WeChat start; the auth outcome itself arrives through the local
     * broadcast receiver, and onActivityResult only calls super.
     */
    public static final int REQUEST_FOR_WECHAT_AUTH = 1000;
    public static final int REQUEST_FOR_WEIBO_AUTH = 1001;

    @Inject
    Bus bus;
    @Inject
    BootstrapService bootstrapService;

    /**
     * Created in onStart and unregistered and nulled in onStop, so it is registered only while the
     * activity is visible.
     */
    private BroadcastReceiver busComingAndArrivingReceiver;

    private IWXAPI api;
    /**
     * Created on the first tap of the matching login button and kept until onDestroy; the null
     * check there prevents a second registration on repeated taps.
     */
    BroadcastReceiver wechatAuthReceiver;
    BroadcastReceiver weiboAuthReceiver;
    /**
     * Set only after WeChat auth succeeds for an account that is not yet linked; it makes
     * is3rdLogin true, and handleLogin then binds this profile to the phone number.
     */
    private GalbevioWechatUser wechatUser;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Injection must come first, because onResume registers with bus and the login tasks use
        // bootstrapService.
        BootstrapApplication.component().inject(this);
        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        userName = intent.getStringExtra(PARAM_USERNAME);
        authTokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);

        // Defaults to false when the caller passed no flag.
        confirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);
        // finishLogin creates the account explicitly only when this is true; it otherwise just
        // updates the password.
        requestNewAccount = false;

        // setContentView is overridden to bind the ButterKnife views, so every @Bind field is null
        // until this call returns.
        setContentView(R.layout.login_activity);
        titleText.setText(R.string.user_login);

        getVerifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode(phoneText.getText().toString());
            }
        });

        // The suggestions come from userEmailAccounts, which returns an empty list, so the
        // dropdown has no entries.
        phoneText.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, userEmailAccounts()));

        // A hardware Enter on the code field submits only while signInButton is enabled, so
        // invalid input cannot start a login from the keyboard.
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER && signInButton.isEnabled()) {
                    handleLogin(signInButton);
                    handled = true;
                }
                return handled;
            }
        });

        // Applies the same enabled-button guard to the soft keyboard's Done action.
        passwordText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId,
                                                  KeyEvent keyEvent) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE && signInButton.isEnabled()) {
                            handleLogin(signInButton);
                            handled = true;
                        }
                        return handled;
                    }
                });

        phoneText.addTextChangedListener(watcher);
        passwordText.addTextChangedListener(watcher);
        // The EULA text is rendered from HTML but its links are not clickable; a tap anywhere on
        // the view opens EULALicenseActivity instead.
        eulaAgreementText.setText(Html.fromHtml(getString(R.string.eula_agreement)));
        eulaAgreementText.setLinksClickable(false);
        eulaAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = BootstrapAuthenticatorActivity.this;
                Intent i = new Intent(BootstrapAuthenticatorActivity.this, EULALicenseActivity.class);
                ctx.startActivity(i);
            }
        });

        // Runs after the watchers are attached, so setting the restored number fires
        // afterTextChanged and recomputes the button state.
        recoverPhoneNumber();

        registerSMSReceiver();

        registerWechat();
    }

    /**
     * Uses the username passed in the intent first and falls back to the number cached by
     * GalbevioLoginManager only when that is empty. The cursor is moved to the end so typing
     * continues after the number.
     */
    private void recoverPhoneNumber() {
        String cachedPhoneNo = GalbevioUtils.isEmpty(userName) ? GalbevioLoginManager.getInstance().getCachedUserPhoneNumber() : userName;
        if (!GalbevioUtils.isEmpty(cachedPhoneNo)) {
            phoneText.setText(cachedPhoneNo);
            phoneText.setSelection(phoneText.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks skip receivers that were never created; the WeChat and Weibo receivers
        // exist only after their login buttons were tapped.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        if (wechatAuthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatAuthReceiver);
        }

        if (weiboAuthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weiboAuthReceiver);
        }
    }


    @OnClick(R.id.title_bar_back_button)
    protected void onBackClick() {
        hideSoftKeyboard();
        finish();
    }

    MySMSReceiver smsReceiver;

    /**
     * The receiver is built once; its listener copies a read code into passwordText through
     * runOnUiThread.
     */
    private void registerSMSReceiver() {
        if (smsReceiver == null) {
            smsReceiver = new MySMSReceiver(new SMSSDK.VerifyCodeReadListener() {
                @Override
                public void onReadVerifyCode(final String verifyCode) {

                    // access UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting the text fires the validation watcher, so the sign-in button
                            // can become enabled without any typing.
                            passwordText.setText(verifyCode);
                            passwordText.requestFocus();
                            passwordText.setSelection(passwordText.getText().length());
                        }
                    });
                }
            });
        }

        // Listens for the system SMS_RECEIVED broadcast so the code can be filled in
        // automatically; the receiver is removed again in onDestroy.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    /**
     * Toasts and returns if the WeChat app is missing or too old. Otherwise it registers a local
     * receiver for WECHAT_AUTH_FINISH_ACTION once and starts WXEntryActivity with the auth flag.
     * onWechatAuthResult then handles the broadcast.
     */
    public void handleWechatLogin(View view) {
        api = BootstrapApplication.getInstance().getWechatAPi();
        Timber.e("api in login activity is " + api);
        if (!api.isWXAppInstalled()) {
            Toaster.showShort(this, R.string.wechat_is_not_installed);
            return;
        }

        // 判断 api 是否支持 api
        if (!api.isWXAppSupportAPI()) {
            Toaster.showShort(this, R.string.wechat_version_too_old);
            return;
        }

        if (wechatAuthReceiver == null) {
            wechatAuthReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // RESULT_OK is passed every time, so onWechatAuthResult judges success only
                    // from the extras of the broadcast intent.
                    onWechatAuthResult(RESULT_OK, intent);
                }
            };
            IntentFilter filter = new IntentFilter("WECHAT_AUTH_FINISH_ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(wechatAuthReceiver, filter);
        }

        startActivityForResult(new Intent(this, WXEntryActivity.class).putExtra("REQUEST_FROM_AUTH_TAG", true), REQUEST_FOR_WECHAT_AUTH);
    }

    private void registerWechat() {
    }

    /**
     * Follows the WeChat pattern: a local receiver for WEIBO_AUTH_FINISH_ACTION is registered
     * once, then WBAuthActivity starts, and the broadcast extras drive onWeiboAuthResult.
     */
    public void handleWeiboLogin(View view) {
        if (weiboAuthReceiver == null) {
            weiboAuthReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onWeiboAuthResult(RESULT_OK, intent);
                }
            };
            IntentFilter filter = new IntentFilter("WEIBO_AUTH_FINISH_ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(weiboAuthReceiver, filter);
        }
        startActivity(new Intent(this, WBAuthActivity.class));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Binding right after inflation fills the @Bind fields that onCreate uses immediately
        // afterwards.
        ButterKnife.bind(this);

        // The translucent status bar flag is applied only on API 19 and above; older devices keep
        // the default window.
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | localLayoutParams.flags);
        }

        // The toolbar is optional in the layout; without it no support action bar is set.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        // Title, home and logo are turned off and custom display is on, so none of the default
        // action bar elements are shown.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }

    /**
     * 获取验证码
     * */
    @UiThread
    private void getVerifyCode(final String mobileNo) {
        // validateMobilePhone returns null for a valid number and an error message otherwise; an
        // invalid number shows that message and sends nothing.
        String errMsg = ValidationUtils.validateMobilePhone(mobileNo);
        if (errMsg != null) {
            Toaster.showShort(this, errMsg);
        } else {
            // The SDK is initialised and the handler registered only on the first valid request;
            // later requests reuse eh, so the handler is never registered twice.
            if (eh == null) {
                SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
                eh = new EventHandler() {
                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        // Only a result of -1 is treated as completion; any other result takes the
                        // failure branch, which ends with the send-failure toast.
                        if (result == -1) {
                            Timber.e("SMSSDK.RESULT_COMPLETE 回调完成");
                            //回调完成
                            if (event == 3) {
                                //提交验证码成功
                                Timber.e("SMSSDK.RESULT_COMPLETE 提交验证码成功");
                            } else if (event == 2) {
                                //获取验证码成功
                                Timber.e("获取验证码成功");
                            } else if (event == 1) {
                                //返回支持发送验证码的国家列表
                                Timber.e("返回支持发送验证码的国家列表");
                            }
                        } else {
                                // A Throwable's message is parsed as JSON into a raw map; a
                                // "status" of 477 shows the limit toast and returns early,
                                // skipping the generic failure toast. Gson stores JSON numbers in
                                // a raw map as Double, so intValue() is compared. Unparsable
                                // messages fall through to the generic toast.
                                if (data instanceof Throwable) {
                                    Throwable t = (Throwable) data;
                                    if (!GalbevioUtils.isEmpty(t.getMessage())) {
                                        try {
                                            Gson gson = new Gson();
                                            Map<String, Number> errorMap = gson.fromJson(t.getMessage(), HashMap.class);
                                            Number errCode = errorMap.get("status");
                                            if (errCode != null && 477 == errCode.intValue()) {
                                                Toaster.showLong(BootstrapAuthenticatorActivity.this, R.string.SMS_SEND_COUNT_REACH_LIMIT);
                                                Timber.e("发送验证码到达上限" + t.getMessage());
                                                return;
                                            }
                                        } catch (JsonSyntaxException e) {
                                        }
                                    }

                                    Timber.e("发送验证码失败" + t.getMessage());
                                } else {
                                    Timber.e("发送验证码失败 UNKNOWN ISSUE");
                                }
                                Toaster.showLong(BootstrapAuthenticatorActivity.this, R.string.SMS_SEND_FAIL);
                            }
                    }
                };

                SMSSDK.registerEventHandler(eh);
            }

            // The countdown starts only when a request is actually sent; offline, only a toast is
            // shown and the get-code link stays available.
            if (NetworkUtils.isOnline()) {
                SMSSDK.getVerificationCode("86", mobileNo, null);
                verifyCodeCountDown();
            } else {
                Toaster.showShort(this, R.string.your_network_is_not_available);
            }

        }
    }

    /**
     * Replaces the get-code link with a countdown label, then swaps back. CountDownTimer ticks
     * right after start, so with 60250 ms the first tick shows 60250/1000 = 60 → "60s", and later
     * ticks count down one second at a time until onFinish.
     */
    private void verifyCodeCountDown() {
        new CountDownTimer(60250, 1000) {

            public void onTick(long millisUntilFinished) {
                verifyCodeCountDownText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
            }

            public void onFinish() {
                // When the countdown ends the label is hidden and the get-code link reappears,
                // allowing another request.
                verifyCodeCountDownText.setText("0");
                ViewUtils.setGone(getVerifyCodeText, false);
                ViewUtils.setGone(verifyCodeCountDownText, true);
            }
        }.start();

        // Runs right after start(), so the label is visible and already reads "60s" before the
        // first tick updates it.
        ViewUtils.setGone(getVerifyCodeText, true);
        ViewUtils.setGone(verifyCodeCountDownText, false);
        verifyCodeCountDownText.setText("60s");
    }

    /**
     * SMS SDK event handler, created on the first verification code request.
     * */
    EventHandler eh;

    /**
     * Called when response is received from the server for confirm credentials
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller.
     *
     * @param result the confirmCredentials result.
     */
    protected void finishConfirmCredentials(boolean result) {
        // The account type is the fixed "com.galbevio.icity" string, and the stored password is
        // the last code entered. The boolean result goes back to the AccountManager caller under
        // KEY_BOOLEAN_RESULT.
        final Account account = new Account(userName, "com.galbevio.icity");
        accountManager.setPassword(account, password);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called when response is received from the server for authentication
     * request. See onAuthenticationResult(). Sets the
     * AccountAuthenticatorResult which is sent back to the caller. Also sets
     * the authToken in AccountManager for this account.
     */

    protected void finishLogin() {
        final Account account = new Account(userName, "com.galbevio.icity");

        authToken = token;

        // A new account is created with the password and given the auth token; an existing one
        // only has its password updated.
        if (requestNewAccount) {
            accountManager.addAccountExplicitly(account, password, null);
            accountManager.setAuthToken(account, "com.galbevio.icity", authToken);
        } else {
            accountManager.setPassword(account, password);
        }
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.galbevio.icity");
        // The token is included only when the caller asked for the type equal to the account type;
        // a null type from the intent leaves it out.
        if (authTokenType != null
                && authTokenType.equals("com.galbevio.icity"))
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
        // setAccountAuthenticatorResult hands the bundle to the AccountManager response when the
        // activity finishes; setResult covers callers that started the activity for a result.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Hide the progress UI when login is in progress.
     */
    @SuppressWarnings("deprecation")
    protected void hideLoginingProgress() {
        // With the managed-dialog API, showDialog builds a dialog through onCreateDialog on the
        // first use of an id and reuses it afterwards; dismissDialog throws for an id that was
        // never shown.
        dismissDialog(LOGIN_DIALOG_ID);
    }

    /**
     * Show the progress UI when login is in progress.
     */
    @SuppressWarnings("deprecation")
    protected void showLoginingProgress() {
        showDialog(LOGIN_DIALOG_ID);
    }

    @SuppressWarnings("deprecation")
    protected void hideVerifyingProgress() {
        dismissDialog(VERIFYING_DIALOG_ID);
    }

    @SuppressWarnings("deprecation")
    protected void showVerifyingProgress() {
        // Shown by the WeChat and Weibo profile tasks while they contact the server.
        showDialog(VERIFYING_DIALOG_ID);
    }

    @SuppressWarnings("deprecation")
    protected void showBindProgress() {
        // Used instead of the login dialog when handleLogin runs for a pending third-party bind.
        showDialog(BINDING_DIALOG_ID);
    }

    @SuppressWarnings("deprecation")
    protected void hideBindProgress() {
        dismissDialog(BINDING_DIALOG_ID);
    }

    private List<String> userEmailAccounts() {
        return new ArrayList<String>();
    }

    private TextWatcher validationTextWatcher() {
        return new TextWatcherAdapter() {
            // Any edit recomputes the button state; the Editable argument itself is ignored.
            public void afterTextChanged(Editable gitDirEditText) {
                updateUIWithValidation();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so unauthorized-error events reach
        // this screen only while it is in the foreground. The button state is recomputed because
        // the fields may have changed while paused.
        bus.register(this);
        updateUIWithValidation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    private void updateUIWithValidation() {
        // Sign-in is enabled only when the number passes validateMobilePhone and the code field is
        // non-empty; the code's content is not checked. For example, a valid number with an empty
        // code keeps the button disabled.
        boolean passwordEntered = ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null && populated(passwordText);
        signInButton.setEnabled(passwordEntered);
    }

    private boolean populated(EditText editText) {
        return editText.length() > 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // A new indeterminate ProgressDialog is created per id, with the message chosen by id. If
        // the dialog is cancelled, a running login task is cancelled with interruption.
        final ProgressDialog dialog = new ProgressDialog(this);
        if (id == LOGIN_DIALOG_ID) {
            dialog.setMessage(getText(R.string.message_signing_in));
        } else if (id == VERIFYING_DIALOG_ID) {
            dialog.setMessage(getText(R.string.verifying_account));
        } else if (id == BINDING_DIALOG_ID) {
            dialog.setMessage(getText(R.string.binding));
        } else {
            dialog.setMessage(getText(R.string.request_date_ing));
        }
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (authenticationTask != null) {
                    authenticationTask.cancel(true);
                }
            }
        });
        return dialog;
    }

    @Subscribe
    public void onUnAuthorizedErrorEvent(UnAuthorizedErrorEvent unAuthorizedErrorEvent) {
        Toaster.showLong(BootstrapAuthenticatorActivity.this, R.string.message_bad_credentials);
    }

    /**
     * True once a WeChat or Weibo profile has been fetched for an account that is not yet linked;
     * this puts handleLogin into bind mode.
     */
    private boolean is3rdLogin() {
        return wechatUser != null || weiboUser != null;
    }


    /**
     * Handles onClick event on the Submit button. Sends phone number and
     * verification code to the server for authentication. The button is
     * configured to call handleLogin() in the layout XML.
     *
     * @param view The Submit button for which this method is invoked
     */
    public void handleLogin(View view) {
        // Re-entry guard: clicks during a running task are ignored, because authenticationTask is
        // cleared only in onFinally.
        if (authenticationTask == null) {
            hideSoftKeyboard();

            if (!NetworkUtils.isOnline()) {
                Toaster.showShort(this, R.string.your_network_is_not_available);
                return;
            }

            // Captured on the UI thread before the task starts; finishLogin later stores it as the
            // account password.
            password = passwordText.getText().toString();
            // Evaluated once and captured by the task, so the dialog shown in onPreExecute and the
            // one hidden in onFinally use the same id.
            final boolean is3rdLogin = is3rdLogin();
            authenticationTask = new SafeAsyncTask<Boolean>() {
                boolean needToFillUserInfo = false;

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (is3rdLogin) {
                        showBindProgress();
                    } else {
                        showLoginingProgress();
                    }
                }

                @Override
                public Boolean call() throws Exception {
                    String phoneNumber = phoneText.getText().toString();
                    // userName is set to the submitted number so that finishLogin names the
                    // account after it.
                    userName = phoneNumber;
                    String code = passwordText.getText().toString();
                    boolean loginSuccess = false;
                    try {
                        String zone = "86";
                        // Registration doubles as login. Status 100 succeeds and, for a plain
                        // phone login, also sends the user to fill in a profile; 200 and 201
                        // succeed without that step; any other status or a null response fails.
                        // For example, status 201 gives loginSuccess true and needToFillUserInfo
                        // false, and in bind mode status 100 also skips the profile step.
                        LoginResponse loginResponse = bootstrapService.registration(zone, phoneNumber, code, GalbevioUtils.getIdentification());
                        if (loginResponse != null) {
                            int status = loginResponse.getStatus();
                            switch (status) {
                                case 100:
                                    loginSuccess = true;
                                    if (!is3rdLogin) {
                                        needToFillUserInfo = true;
                                    } else {
                                        needToFillUserInfo = false;
                                    }
                                    break;
                                case 200:
                                case 201:
                                    needToFillUserInfo = false;
                                    loginSuccess = true;
                                    break;
                                default:
                                    loginSuccess = false;
                            }
                        }

                        Timber.e(new Gson().toJson(loginResponse));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returns whatever loginSuccess holds at this point, which is false if the
                        // registration call itself threw, so onSuccess shows the verify-code
                        // error.
                        return loginSuccess;
                    }


                    try {
                        if (loginSuccess) {
                            // A user holding only the phone number is logged in before getUserInfo
                            // runs; updateLoginUser later replaces it with the full profile when
                            // one is returned.
                            GalbevioUser user = new GalbevioUser();
                            user.setUsername(phoneNumber);
                            GalbevioLoginManager.getInstance().login(user);

                            UserInfoResponse user_info = bootstrapService.getUserInfo(GalbevioUtils.getIdentification());

                            Timber.d("[user info after login]: " + new Gson().toJson(user_info));
                            if (user_info != null && user_info.getResult() != null) {
                                user = user_info.toGalbevioUser();

                                // In bind mode the third-party nickname and portrait override the
                                // server values locally and are uploaded by update3rdUserInfo;
                                // WeChat is checked before Weibo.
                                if (wechatUser != null) {
                                    user.setNickname(wechatUser.getNickname());
                                    user.setUserPortrait(wechatUser.getUserPortrait());
                                    update3rdUserInfo(user_info, wechatUser);
                                } else if (weiboUser != null){
                                    user.setNickname(weiboUser.getNickname());
                                    user.setUserPortrait(weiboUser.getUserPortrait());
                                    update3rdUserInfo(user_info, weiboUser);
                                }

                                GalbevioLoginManager.getInstance().updateLoginUser(user);
                                GalbevioLoginManager.getInstance().sendLoginBroadcast();
                            }
                        }
                    } catch (Exception e) {
                        // do nothing
                    }

                    // Exceptions after a successful registration are swallowed, so a failed
                    // profile fetch or upload still reports success.
                    return loginSuccess;
                }

                @Override
                @UiThread
                protected void onException(final Exception e) throws RuntimeException {
                }

                @Override
                public void onSuccess(final Boolean authSuccess) {
                    // Receives call()'s boolean; a failure message is built only when it is false.
                    onAuthenticationResult(authSuccess, needToFillUserInfo, authSuccess ? null : getString(R.string.plz_input_correct_verify_code));
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Hides the same dialog id that onPreExecute showed and clears
                    // authenticationTask so a new login can start, whether call() succeeded or
                    // threw.
                    if (is3rdLogin) {
                        hideBindProgress();
                    } else {
                        hideLoginingProgress();
                    }
                    authenticationTask = null;
                }
            };
            authenticationTask.execute();
        }
    }

    @WorkerThread
    private void update3rdUserInfo(@NonNull UserInfoResponse info, @NonNull GalbevioUser user) {
        try {
            info.getResult().getInfo();
            TypedFile typedFile = null;

            if (ValidationUtils.isUrl(user.getUserPortrait())) {
                String filePath;
                if ((filePath = CachedImageUtils.saveImageFile(user.getUserPortrait())) != null) {
                    typedFile = TypedFileUtils.
                            getTypedFileFromUri(BootstrapApplication.getInstance(), Uri.fromFile(new File(filePath)));

                    if (typedFile != null) {
                        typedFile = TypedFileUtils.transformPNG2JPG(typedFile);
                    }
                }
            }

            // Extra fields for updateUserInfo: "user_name" only when a nickname exists, plus "wx"
            // (open id and union id) or "wb" (user id), each map encoded by zhaoshijieString.
            HashMap<String, String> weixinExtra = new HashMap<>();
            if (!GalbevioUtils.isEmpty(user.getNickname())) {
                weixinExtra.put("user_name", user.getNickname());
            }

            if (user instanceof GalbevioWechatUser) {
                GalbevioWechatUser wechatUser = (GalbevioWechatUser) user;

                HashMap<String, String> mapPair = new HashMap<>();

                mapPair.put("id", wechatUser.getOpenId());
                mapPair.put("unionid", wechatUser.getUnionId());
                String value = GalbevioUtils.zhaoshijieString(mapPair);

                weixinExtra.put("wx", value);

                bootstrapService.updateUserInfo(GalbevioUtils.getIdentification(), weixinExtra, typedFile);
            } else if (user instanceof GalbevioWeiboUser){
                GalbevioWeiboUser weiboUser = (GalbevioWeiboUser) user;

                HashMap<String, String> mapPair = new HashMap<>();

                mapPair.put("id", weiboUser.getUserId());
                String value = GalbevioUtils.zhaoshijieString(mapPair);

                weixinExtra.put("wb", value);

                bootstrapService.updateUserInfo(GalbevioUtils.getIdentification(), weixinExtra, typedFile);
            } else {
                // A plain GalbevioUser is only logged; nothing is uploaded.
                Timber.e("unexpected 3rd user " + user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideSoftKeyboard() {
        // The focused view supplies the window token; with no focus there is nothing to hide and
        // the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            Timber.e("hideSoftKeyboard");
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                }
            });
        }
    }

    /**
     * Called when the authentication process completes (see handleLogin()).
     *
     * @param result the authentication result.
     */
    public void onAuthenticationResult(boolean result, boolean needToFillUserInfo, @Nullable String errorMsg) {
        // On success the old-format transportation cards are synced and the activity finishes
        // through the confirm or the login path. The newbie profile screen is started after
        // finish(), so it still launches. On failure only a toast is shown, and the screen stays
        // open for another attempt.
        if (result) {
            TransportationCardManager.getInstance().syncOldFormattedCards(bootstrapService);

            if (confirmCredentials) {
                finishConfirmCredentials(true);
            } else {
                finishLogin();
            }

            if (needToFillUserInfo) {
                Intent i = new Intent(this, UserInfoNewbieActivity.class);
                startActivity(i);
            }
        } else {
            Timber.i("onAuthenticationResult: failed to registration");
            if (errorMsg != null) {
                Toaster.showLong(BootstrapAuthenticatorActivity.this, errorMsg);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // sessionPlus/sessionMinus and the active/unactive calls are paired across onStart and
        // onStop, so the application's counters stay balanced.
        BootstrapApplication.getInstance().sessionMinus();
        BootstrapApplication.getInstance().setUnActiveActivity(this);
        if (busComingAndArrivingReceiver != null) {
            unregisterReceiver(busComingAndArrivingReceiver);
            busComingAndArrivingReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BootstrapApplication.getInstance().sessionPlus();
        BootstrapApplication.getInstance().setActiveActivity(this);
        // The manager's receiver handles both the bus-coming and the bus-arriving dialog actions
        // while the screen is visible.
        if (busComingAndArrivingReceiver == null) {
            busComingAndArrivingReceiver = BusComingReminderManager.createBusComingAndArrivingReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter("com.galbevio.icity.bus_coming_reminder_show_dialog_action");
        intentFilter.addAction("com.galbevio.icity.bus_arriving_reminder_show_dialog_action");
        registerReceiver(busComingAndArrivingReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // A reminder intent delivered to this existing instance carries the car as a
            // Serializable extra, which is shown in a BusComingReminderDialog over the login
            // screen.
            if (intent.hasExtra("bus_coming_reminder_car_tag")) {
                BusComingReminderManager.RemindAbleRealTimeCar car = (BusComingReminderManager.RemindAbleRealTimeCar) intent.getSerializableExtra("bus_coming_reminder_car_tag");
                BusComingReminderDialog dialog = new BusComingReminderDialog(this, car);
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onWechatAuthResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Success needs both extras, a result of 0 and a non-empty code. A missing result
            // defaults to 1, so an incomplete broadcast falls through to the failure toast.
            if (data.hasExtra("AUTH_RESULT_TAG") && data.hasExtra("AUTH_RESULT_CODE_TAG")) {
                int result = data.getIntExtra("AUTH_RESULT_TAG", 1);
                String code = data.getStringExtra("AUTH_RESULT_CODE_TAG");
                if (result == 0 && !GalbevioUtils.isEmpty(code)) {
                    requestWechatUserInfo(code);
                    return;
                }
            }
        }
        onWechatAuthFail();
    }

    private void onWechatAuthFail() {
        Toaster.showLong(this, R.string.wechat_login_failed);
    }

    private void onWeiboAuthFail() {
        Toaster.showLong(this, R.string.weibo_login_failed);
    }

    private void requestWechatUserInfo(final String code) {
        // Exchanges the code for an access token, then calls registration with "wx" and the open
        // id to check for an existing link. Status 201 with a phone number logs that number in and
        // returns null with thirdPartLoginSuccess set; otherwise the WeChat profile is fetched for
        // binding.
        if (!GalbevioUtils.isEmpty(code)) {
            SafeAsyncTask<WechatUserInfoResponse> task = new SafeAsyncTask<WechatUserInfoResponse>() {
                String accessToken;
                String openId;
                String unoinId;

                boolean thirdPartLoginSuccess = false;

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showVerifyingProgress();
                }

                @Override
                public WechatUserInfoResponse call() throws Exception {
                    WechatUserInfoResponse infoResponse = null;
                    WechatAccessTokenResponse tokenResponse = bootstrapService.requestWechatAccessToken(code);
                    Timber.e("tokenResponse： %s ", tokenResponse == null ? "null" : "received");
                    if (tokenResponse != null && !GalbevioUtils.isEmpty(tokenResponse.getAccess_token())) {

                        accessToken = tokenResponse.getAccess_token();
                        openId = tokenResponse.getOpenid();
                        unoinId = tokenResponse.getUnionid();

                        LoginResponse loginResponse = bootstrapService.registration("wx", openId, code, GalbevioUtils.getIdentification());
                        Timber.d("[3rd auth] login check is exist, %s", loginResponse == null ? "null" : String.valueOf(loginResponse.getStatus()));
                        // Counts as an existing link only with status 201 and a non-empty number;
                        // if getUserInfo returns nothing usable, the code falls through to
                        // fetching the WeChat profile.
                        if (loginResponse != null && loginResponse.getStatus() == 201) {
                            if (!GalbevioUtils.isEmpty(loginResponse.getNum())) {
                                String phoneNumber = loginResponse.getNum();
                                GalbevioUser user = new GalbevioUser();
                                user.setUsername(phoneNumber);
                                GalbevioLoginManager.getInstance().login(user);

                                UserInfoResponse user_info = bootstrapService.getUserInfo(GalbevioUtils.getIdentification());
                                // Set before onSuccess calls onAuthenticationResult, so
                                // finishLogin names the account after the linked phone number.
                                userName = phoneNumber;
                                if (user_info != null && user_info.getResult() != null) {
                                    user = user_info.toGalbevioUser();
                                    GalbevioLoginManager.getInstance().updateLoginUser(user);

                                    thirdPartLoginSuccess = true;

                                    GalbevioLoginManager.getInstance().sendLoginBroadcast();

                                    return null;
                                }
                            }
                        }

                        infoResponse = bootstrapService.requestWechatUserInfo(accessToken, tokenResponse.getOpenid());
                        Timber.e(new Gson().toJson(infoResponse));
                    }

                    return infoResponse;
                }

                @Override
                protected void onSuccess(WechatUserInfoResponse infoResponse) throws Exception {
                    super.onSuccess(infoResponse);
                    if (thirdPartLoginSuccess) {
                        Timber.e("third part login success");
                        // A direct login finishes without the profile step; the message argument
                        // goes unused because the result is true.
                        onAuthenticationResult(true, false, getString(R.string.wechat_login_failed));
                    } else {
                        // The access token, open id, union id and profile must all be present, so
                        // a missing union id also shows the failure toast. On success the profile
                        // is stored in wechatUser and the screen enters bind mode.
                        if (accessToken != null && openId != null && unoinId!= null && infoResponse != null) {
                            wechatUser = new GalbevioWechatUser();
                            wechatUser.setNickname(infoResponse.getNickname());
                            wechatUser.setUserPortrait(infoResponse.getHeadimgurl());
                            wechatUser.setOpenId(openId);
                            wechatUser.setUnionId(unoinId);

                            on3rdAuthFinish(infoResponse.getHeadimgurl(), infoResponse.getNickname());
                        } else {
                            onWechatAuthFail();
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Runs after success or failure, so the verifying dialog from onPreExecute is
                    // always dismissed.
                    hideVerifyingProgress();
                }
            };
            task.execute();
        }
    }

    /**
     * Puts the screen into bind mode: the title and button text change, the portrait loads only
     * from a URL and is hidden otherwise, the nickname label shows only when non-empty, and the
     * third-party login buttons are hidden.
     */
    private void on3rdAuthFinish(String headimgurl, String nickname) {
        titleText.setText(R.string.bind_phone_num);
        signInButton.setText(R.string.bind);

        if (ValidationUtils.isUrl(headimgurl)) {
            Timber.d("[3rd auth] load headimgurl into imageView %s", headimgurl);
            GalbevioImageLoader.with(this).load(headimgurl).into(userPortraitIcon);
        } else {
            ViewUtils.setGone(userPortraitIcon, true);
        }
        if (!GalbevioUtils.isEmpty(nickname)) {
            Timber.d("[3rd auth] nick name is " + nickname);
            userNameText.setText(nickname);
            ViewUtils.setGone(userNameText, false);
        } else {
            ViewUtils.setGone(userNameText, true);
        }
        ViewUtils.setGone(thirdPartyLoginLayout, true);
    }

    private GalbevioWeiboUser weiboUser;
    private void onWeiboAuthResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {

            // Both the token and uid extras must be present before the profile is requested.
            if (data.hasExtra("AUTH_RESULT_ACCESS_TAG") && data.hasExtra("AUTH_RESULT_UID_TAG")) {
                String accessToken = data.getStringExtra("AUTH_RESULT_ACCESS_TAG");
                String uid = data.getStringExtra("AUTH_RESULT_UID_TAG");
                requestWeiboUserInfo(accessToken, uid);
            }
        }
    }

    private void requestWeiboUserInfo(final String accessToken, final String uid) {
        // An empty access token skips the request entirely.
        if (!GalbevioUtils.isEmpty(accessToken)) {
            SafeAsyncTask<WeiboUserInfoResponse> task = new SafeAsyncTask<WeiboUserInfoResponse>() {
                boolean thirdPartLoginSuccess = false;
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showVerifyingProgress();
                }

                @Override
                public WeiboUserInfoResponse call() throws Exception {
                    // Runs the WeChat existing-link check with "wb", the uid, and "wb" in the code
                    // slot. A 201 with a number logs in directly, and userName is set for
                    // finishLogin; otherwise the Weibo profile is fetched.
                    LoginResponse loginResponse = bootstrapService.registration("wb", uid, "wb", GalbevioUtils.getIdentification());
                    Timber.d("[3rd auth] login check is exist, %s", loginResponse == null ? "null" : String.valueOf(loginResponse.getStatus()));
                    if (loginResponse != null && loginResponse.getStatus() == 201) {
                        if (!GalbevioUtils.isEmpty(loginResponse.getNum())) {
                            String phoneNumber = loginResponse.getNum();
                            GalbevioUser user = new GalbevioUser();
                            user.setUsername(phoneNumber);
                            GalbevioLoginManager.getInstance().login(user);

                            UserInfoResponse user_info = bootstrapService.getUserInfo(GalbevioUtils.getIdentification());
                            userName = phoneNumber;
                            if (user_info != null && user_info.getResult() != null) {
                                user = user_info.toGalbevioUser();
                                GalbevioLoginManager.getInstance().updateLoginUser(user);

                                thirdPartLoginSuccess = true;

                                GalbevioLoginManager.getInstance().sendLoginBroadcast();

                                return null;
                            }
                        }
                    }

                    WeiboUserInfoResponse response = bootstrapService.requestWeiboUserInfo(accessToken, uid);
                    Timber.e(new Gson().toJson(response));
                    return response;
                }

                @Override
                protected void onSuccess(WeiboUserInfoResponse infoResponse) throws Exception {
                    super.onSuccess(infoResponse);
                    if (thirdPartLoginSuccess) {
                        onAuthenticationResult(true, false, getString(R.string.weibo_login_failed));
                    } else {
                        // Stores the screen name, high-resolution avatar and uid in weiboUser and
                        // enters bind mode; a null profile shows the Weibo failure toast.
                        if (accessToken != null && uid != null && infoResponse != null) {
                            weiboUser = new GalbevioWeiboUser();
                            weiboUser.setNickname(infoResponse.getScreen_name());
                            weiboUser.setUserPortrait(infoResponse.getAvatar_hd());
                            weiboUser.setUserId(uid);

                            on3rdAuthFinish(infoResponse.getAvatar_hd(), infoResponse.getScreen_name());
                        } else {
                            onWeiboAuthFail();
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Runs after success or failure, so the verifying dialog is always dismissed.
                    hideVerifyingProgress();
                }
            };
            task.execute();
        }
    }
}
