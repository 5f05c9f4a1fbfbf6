/*
 * Activity that starts Weibo web authorization as soon as it is created, after clearing any saved
 * token. The SDK reports the outcome to the inner AuthListener. On a valid token, the listener
 * saves it, sends the uid and token in a local broadcast, and finishes. On failure, cancel or
 * exception, it shows a toast and finishes. onActivityResult passes activity results to the
 * SsoHandler so the SDK can complete the flow. A separate share path builds a text-and-image
 * message and sends it with the saved token when that token is still valid.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.util.Toaster;

import timber.log.Timber;

public class WBAuthActivity extends BootstrapActivity implements IWeiboHandler.Response {

    /**
     * Action that receivers register for with LocalBroadcastManager to get the auth result; the
     * uid and token travel as extras under the two keys below.
     */
    public static final String WEIBO_AUTH_FINISH_ACTION = "WEIBO_AUTH_FINISH_ACTION";
    public static final String AUTH_RESULT_UID_TAG = "AUTH_RESULT_UID_TAG";
    public static final String AUTH_RESULT_ACCESS_TAG = "AUTH_RESULT_ACCESS_TAG";

    public static final String SCOPE =
            "";
    public static final String REDIRECT_URL = "http://www.sample-redirect.example";

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;

    /**
     * Created in onCreate; onActivityResult forwards results to it only when it is non-null.
     */
    private SsoHandler mSsoHandler;
    /** 微博授权认证信息  */
    private AuthInfo mAuthInfo;

    IWeiboShareAPI mWeiboShareAPI;

    public WBAuthActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.e("onCreate ");

        // The app key comes from string resources; share() reads it again to build its own
        // AuthInfo.
        final String APP_KEY = getResources().getString(R.string.WEIBO_APP_KEY);
        // 创建授权认证信息
        mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        Timber.e("start to auth weibo");
        showProgress();
        // Clearing the saved token first means every launch of this activity goes through
        // authorization instead of reusing an earlier session.
        AccessTokenKeeper.clear(BootstrapApplication.getInstance());
        // Progress was shown just before this call; each AuthListener callback hides it before
        // doing anything else.
        mSsoHandler.authorizeWeb(new AuthListener());
    }

    /**
     * Builds a message with the fixed text and the app icon, then sends it with the saved token.
     * On completion, a newly returned valid token is saved, and an invalid one only has its error
     * code logged.
     */
    private void share() {
        final String APP_KEY = getResources().getString(R.string.WEIBO_APP_KEY);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObject();
        weiboMessage.imageObject = getImageObject();

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = "com.galbevio.icity";
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(BootstrapApplication.getInstance());
        String token = "";
        // A token is attached only when one is saved and its session is still valid; otherwise the
        // empty string set above is passed.
        if (accessToken != null && accessToken.isSessionValid()) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException( WeiboException e ) {
                Toaster.showLong(WBAuthActivity.this, "onWeiboException");
            }

            @Override
            public void onComplete( Bundle bundle ) {
                if (GalbevioSettings.isDebug()) {
                    Toaster.showLong(WBAuthActivity.this, "share finished");
                }

                // 从 Bundle 中解析 Token
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                // Unlike AuthListener, this path neither broadcasts nor finishes the activity; it
                // only saves or logs.
                if (newToken.isSessionValid()) {
                    // 保存 Token 到 SharedPreferences
                    AccessTokenKeeper.writeAccessToken(BootstrapApplication.getInstance(), newToken);
                } else {
                    String code = bundle.getString("code", "");
                    Timber.e("auth error code is " + code);
                }
            }

            @Override
            public void onCancel() {
                Toaster.showLong(WBAuthActivity.this, "onCancel");
            }
        });
    }

    private ImageObject getImageObject() {
        ImageObject imageObject = new ImageObject();
        // The icon bitmap is decoded from resources anew on each call.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_app);
        imageObject.setImageObject(bmp);
        return imageObject;
    }

    private TextObject getTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = "我正在使用秘密武器分享个东西";
        return textObject;
    }

    @Override
    public void onResponse( BaseResponse baseResponse ) {
        // The response is only logged; its error code does not change any state.
        if (baseResponse!= null) {
            Timber.e("baseResponse.errCode " + baseResponse.errCode);
            int iErrCode = baseResponse.errCode;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.e("onActivityResult requestCode %d, resultCode %d", requestCode, resultCode);
        // SSO 授权回调
        if (mSsoHandler != null) {
            // The SDK needs these results to finish SSO authorization and invoke the AuthListener
            // callbacks.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * 微博认证授权回调类。
     * 授权成功后保存 Token 并广播授权结果。
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * Success callback: parses the returned bundle into a token and decides between the
         * broadcast path and the failure path.
         */
        @Override
        public void onComplete( Bundle values ) {
            hideProgress();
            Timber.e("AuthListener.onComplete ");
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A bundle that parses but has no valid session is treated as a failed login, not as
            // success.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(BootstrapApplication.getInstance(), mAccessToken);
                // The uid and the token string are copied into the intent so receivers need not
                // read the saved token themselves.
                onAuthFinish(new Intent().putExtra(AUTH_RESULT_UID_TAG, mAccessToken.getUid()).putExtra(AUTH_RESULT_ACCESS_TAG, mAccessToken.getToken()));
            } else {
                // The "code" entry defaults to the empty string when absent and is only logged.
                String code = values.getString("code", "");
                Timber.e("auth error code is " + code);
                Toaster.showShort(WBAuthActivity.this, R.string.weibo_login_failed);
                finish();
            }
        }

        @Override
        public void onCancel() {
            hideProgress();
            Timber.e("AuthListener.onCancel ");
            // The same cancel message is logged and then shown to the user.
            Timber.e(getResources().getString(R.string.user_cancel_login));
            Toaster.showShort(WBAuthActivity.this, R.string.user_cancel_login);
            finish();
        }

        @Override
        public void onWeiboException( WeiboException e ) {
            hideProgress();
            Timber.e("AuthListener.onWeiboException ");
            Toaster.showShort(WBAuthActivity.this, R.string.weibo_login_failed);
            // Auth exceptions carry an error code and type, which are logged; other exceptions log
            // only their message.
            if (e instanceof WeiboAuthException) {
                WeiboAuthException weiboAuthException = (WeiboAuthException) e;
                Timber.e("AuthListener.WeiboAuthException errcode %s, errtype %s", weiboAuthException.getErrorCode(), weiboAuthException.getErrorType());
            } else {
                Timber.e("AuthListener.WeiboException " + e.getMessage());
            }
            finish();
        }

    }

    private void onAuthFinish(Intent intent) {
        // setPackage limits the broadcast to this app's own package, and LocalBroadcastManager
        // delivers it within the process.
        intent.setAction(WEIBO_AUTH_FINISH_ACTION);
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Finishing after the broadcast returns control to the screen that started the login.
        finish();
    }

    @Override
    protected void onStart() {
        // An exception from super.onStart() is printed and not rethrown, and the finally block
        // logs completion in every case.
        try {
            Timber.e("onStart");
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Timber.e("onStart finish");
        }
    }

    @Override
    protected void onRestart() {
        Timber.e("onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Timber.e("onResume");
        super.onResume();
    }
}
