/*
 * Lets a new user set a portrait photo and a nickname, then upload them or skip. Tapping the
 * portrait runs the superclass's photo flow, whose result arrives in onPhotoFinishToken; there it
 * is kept as imageUri and previewed. Tapping the nickname opens UserInfoEditActivity with a blank
 * nickname item, and its OK result fills nickNameText. Confirm runs a task that sends the nickname
 * and photo through updateUserInfo. A response with a result updates the logged-in user and closes
 * the screen. A not-found or logged-out status becomes UserNotLoginException, which leads to
 * logout and a re-login prompt.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.entity.UserInfoItem;
import com.galbevio.icity.entity.UserInfoResponse;
import com.galbevio.icity.entity.GalbevioResponse;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.model.UserNotLoginException;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.TypedFileUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.File;
import java.util.HashMap;

import retrofit.mime.TypedFile;

import timber.log.Timber;

public class UserInfoNewbieActivity extends GalbevioImageActivity {
    @Bind(R.id.user_portrait_icon)
    ImageView userPortraitIcon;
    @Bind(R.id.nick_name_text)
    TextView nickNameText;

    /**
     * Request code for the nickname editor, matched in onActivityResult.
     */
    private static final int REQUEST_FOR_EDIT = 1000;
    @Bind(R.id.navigation_title)
    TextView titleText;
    /**
     * URI of the last photo taken; stays null until then, in which case no file is uploaded.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_newbie_activity);
        titleText.setText(R.string.fill_newbie_user_info);
    }

    @OnClick(R.id.skip_text)
    public void onSkipClick(View view)
    {
        // Leaves without uploading anything.
        finish();
    }

    @OnClick(R.id.confirm_text)
    public void saveUserProfile(View view)
    {
        SafeAsyncTask<UserInfoResponse> task = new SafeAsyncTask<UserInfoResponse>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
            }

            @Override
            public UserInfoResponse call() throws Exception {
                Timber.e("try to save user profile");
                TypedFile file = null;
                // A file is only attached when a photo was taken; otherwise only the text values
                // are sent.
                if (imageUri != null)
                    file = TypedFileUtils.transformPNG2JPG(TypedFileUtils.getTypedFileFromUri
                            (BootstrapApplication.getInstance(), imageUri));
                HashMap<String, String> changedTextValues = new HashMap<>();
                String nickName = nickNameText.getText().toString();
                // An empty nickname is left out, so with neither a photo nor a name the request
                // has an empty map and a null file.
                if (!GalbevioUtils.isEmpty(nickName))
                    changedTextValues.put("user_name", nickName);
                UserInfoResponse response = bootstrapService.updateUserInfo(GalbevioUtils.getIdentification(),
                        changedTextValues, file);
                Timber.e("finish update userinfo:" + new Gson().toJson(response));
                if (response == null){
                    response = null;
                }
                return response;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a logged-out user gets a dialog; other errors are left to the superclass
                // handler.
                if (e instanceof UserNotLoginException) {
                    // The login is cleared before the dialog, so it is gone whichever button is
                    // pressed.
                    GalbevioLoginManager.getInstance().logout();
                    // Not cancelable, so the user must choose between re-login and leaving; both
                    // choices finish this screen.
                    new AlertDialog.Builder(UserInfoNewbieActivity.this).setMessage(R.string.user_logged_out_click_to_relogin)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(UserInfoNewbieActivity.this, BootstrapAuthenticatorActivity.class);
                                    UserInfoNewbieActivity.this.startActivityForResult(intent, 9999);
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
                }
            }

            @Override
            protected void onSuccess(UserInfoResponse response) throws Exception {
                super.onSuccess(response);
                // A null response shows a failure toast and keeps the screen open for another try.
                if (response == null) {
                    Toaster.showShort(UserInfoNewbieActivity.this, R.string.update_user_info_failed);
                } else {
                    if (response.getStatus() == GalbevioResponse.STATUS_USER_NOT_FOUND
                            || response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) {
                        Timber.i("sync user info: user is not login, android app start to logout");
                        throw new UserNotLoginException();
                    } else if (response.getResult() != null) {
                        GalbevioUser galbevioUser = response.toGalbevioUser();
                        GalbevioLoginManager.getInstance().updateLoginUser(galbevioUser);
                        Timber.i("sync user info: sync user %s success", galbevioUser.getUsername());
                        finish();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Only forwards to the superclass photo flow; the annotation makes the portrait and its arrow
     * trigger it.
     */
    @Override
    @OnClick({R.id.user_portrait_icon, R.id.image_forward_image} )
    public void takePhoto(View view)
    {
        super.takePhoto(view);
    }

    @OnClick({R.id.nick_name_text, R.id.text_forward_image})
    public void onTextViewClick(View view)
    {
        // A fresh item with an empty value, so the editor always starts blank with the nickname
        // label as its title.
        UserInfoItem infoItem = new UserInfoItem();
        infoItem.setItem_text_ch(getString(R.string.nick_name));
        infoItem.setItem_value("");

        Intent intent = new Intent(this, UserInfoEditActivity.class);
        intent.putExtra(UserInfoEditActivity.USER_INFO_ITEM_TAG, infoItem);
        startActivityForResult(intent, REQUEST_FOR_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOR_EDIT && resultCode == RESULT_OK) {
            // An OK result from the editor carries the edited item back under the same key.
            UserInfoItem item = (UserInfoItem) data.getSerializableExtra(UserInfoEditActivity.USER_INFO_ITEM_TAG);
            nickNameText.setText(item.getItem_value());
        }
    }

    @Override
    protected void onPhotoFinishToken(Uri imageFile, int requestCode) {
        super.onPhotoFinishToken(imageFile, requestCode);
        // The photo is ignored when the URI is null or the views are not bound. imageUri is kept
        // even if no file path resolves, in which case only the preview is skipped.
        if (imageFile != null && userPortraitIcon != null) {
            imageUri = imageFile;
            String path = TypedFileUtils.getPath(this, imageFile);
            if (path != null)
                Picasso.with(this).load(new File(path)).fit().centerCrop().into(userPortraitIcon);
        }
    }
}
