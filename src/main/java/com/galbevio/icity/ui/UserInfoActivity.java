/*
 * Shows the signed-in user's profile as sections of text and image rows built from a server
 * response, lets the user switch into an edit mode, and uploads only what changed. On load,
 * checkLoginAndQueryUserInfo either shows a re-login dialog or runs fetchUserInfo, whose result
 * buildUserInfoUI turns into rows. Each row is registered by item key in dataEditTextMap or
 * dataImageMap, and the server's value is recorded in last_user_info as the baseline. Edit, save
 * and cancel all work off these shared maps, plus imageUri for a newly picked photo. Every finish,
 * including back navigation, opens the home page with its sidebar requested.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.entity.UserInfoItem;
import com.galbevio.icity.entity.UserInfoResponse;
import com.galbevio.icity.entity.GalbevioResponse;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.model.GalbevioImageLoader;
import com.galbevio.icity.model.GalbevioNothingChangedException;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.NickNameFilter;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.TypedFileUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.mime.TypedFile;

import timber.log.Timber;

public class UserInfoActivity extends GalbevioImageActivity {

    /**
     * Request code used when opening UserInfoEditActivity; onActivityResult matches it to write
     * the edited value back into its row.
     */
    private static final int REQUEST_FOR_EDIT = 1000;

    @Bind(R.id.loading_progressbar)
    ProgressBar loadingProgress;
    @Bind(R.id.content_frame)
    ViewGroup content_frame;
    @Bind(R.id.logout_text)
    TextView logoutText;
    @Bind(R.id.back_image)
    ImageView backImage;
    @Bind(R.id.cancel_text)
    TextView cancelText;
    @Bind(R.id.edit_text)
    TextView editText;
    @Bind(R.id.save_text)
    TextView saveText;
    @Bind(R.id.logout_section)
    ViewGroup logoutSection;

    /**
     * Kept in a field so the re-login result in onActivityResult can dismiss it if it is still
     * showing.
     */
    AlertDialog notLoginDialog;

    HashMap user_info;

    /**
     * 保存服务端发回来的上次用户信息,u=>old value pair
     */
    HashMap<String, String> last_user_info = new HashMap<>();

    /**
     * Item key to row holder, one map for text rows and one for image rows. Both are cleared and
     * refilled together in buildUserInfoUI. Edit, save, cancel and discard iterate them, and an
     * empty pair of maps turns save, cancel and exitEditMode into no-ops.
     */
    HashMap<String, TextViewHolder> dataEditTextMap = new HashMap<>();
    HashMap<String, RoundImageViewHolder> dataImageMap = new HashMap<>();

    private String imageKey;
    /**
     * Non-null while a newly picked photo waits to be uploaded. hasUnsavedUserInfo and saveChanges
     * read it, and it is cleared after a successful save or by discardChanges.
     */
    private Uri imageUri;
    /**
     * The image view the user last tapped to pick a photo; onPhotoFinishToken previews the chosen
     * file in it.
     */
    private ImageView lastImageView;

    public static enum VieMode {
        VIEW_MODE, EDIT_MODE
    }

    /**
     * Starts in VIEW_MODE. Text rows open the editor only in EDIT_MODE, and onBackPressed in
     * EDIT_MODE goes through the cancel flow instead of leaving.
     */
    private VieMode viewMode = VieMode.VIEW_MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);

        // The binder does not attach a click handler to logoutText, so it is wired here by hand.
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLogout();
            }
        });

        // Loading starts immediately; the same method runs again after a successful re-login.
        checkLoginAndQueryUserInfo();
    }

    /**
     * Asks for confirmation first; only the positive button starts the logout request.
     */
    private void handleLogout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_to_logout)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SafeAsyncTask logoutTask = getLogoutTask();
                        logoutTask.execute();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * call() sends the logout request for the current identification. Its returned map or thrown
     * exception is handed to onSuccess or onException.
     */
    private SafeAsyncTask getLogoutTask() {
        SafeAsyncTask logoutTask = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                HashMap map = bootstrapService.logout(GalbevioUtils.getIdentification());
                Timber.i("logout response : " + map.toString());
                return map;
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                // Local login state is cleared before the isDestroyed check, so it is dropped even
                // when the screen is already gone; the toast and finish run only on a live
                // activity.
                GalbevioLoginManager.getInstance().logout();
                if (!isDestroyed()) {
                    Toaster.showShort(UserInfoActivity.this, R.string.requst_logout_success);
                    finish();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // On failure the local login is left unchanged and the user only sees an error
                // dialog; the screen stays open.
                new AlertDialog.Builder(UserInfoActivity.this)
                        .setMessage(R.string.requst_logout_exception)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        };
        return logoutTask;
    }

    /**
     * Entry point for loading. A logged-in user gets the fetch; otherwise the re-login dialog is
     * shown, and its result comes back as request code 9999.
     */
    private void checkLoginAndQueryUserInfo() {
        if (GalbevioLoginManager.getInstance().isLogin()) {
            fetchUserInfo();
        } else {
            showReLoginConfirmDialog();
        }
    }

    private void showReLoginConfirmDialog() {
        notLoginDialog = GalbevioLoginManager.getInstance().buildReloginDialog(this);
        notLoginDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_EDIT:
                // The edited value only updates the text on screen. It is not sent until
                // saveChanges compares it with last_user_info, and an unknown key is ignored.
                if (resultCode == Activity.RESULT_OK && data.hasExtra("USER_INFO_ITEM_TAG")) {
                    UserInfoItem item = (UserInfoItem) data.getSerializableExtra("USER_INFO_ITEM_TAG");
                    String key = item.getItem_key();
                    TextViewHolder textViewHolder = dataEditTextMap.get(key);
                    if (textViewHolder != null) {
                        textViewHolder.valueText.setText(item.getItem_value());
                    }
                }
                break;
            // result of the re-login flow
            case 9999:
                // The dialog is dismissed before either retrying the load or finishing, so it does
                // not stay over the reloaded content.
                if (notLoginDialog != null && notLoginDialog.isShowing()) {
                    Timber.e("try to dismiss dialog");
                    notLoginDialog.dismiss();
                }
                if (resultCode == Activity.RESULT_OK) {
                    checkLoginAndQueryUserInfo();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPhotoFinishToken(Uri imageFile, int requestCode) {
        super.onPhotoFinishToken(imageFile, requestCode);
        if (imageFile != null && lastImageView != null) {
            imageUri = imageFile;
            String path = TypedFileUtils.getPath(this, imageFile);
            if (path != null)
                Picasso.with(this).load(new File(path)).fit().centerCrop().into(lastImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress bar and hides the content before the request. The task yields a list of
     * sections, or null when the server reports the user logged out or not found.
     */
    private void fetchUserInfo() {

        SafeAsyncTask<ArrayList<ArrayList<UserInfoItem>>> task = new SafeAsyncTask<ArrayList<ArrayList<UserInfoItem>>>() {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                ViewUtils.setGone(loadingProgress, false);
                ViewUtils.setGone(content_frame, true);
            }

            @Override
            public ArrayList<ArrayList<UserInfoItem>> call() throws Exception {
                UserInfoResponse lastResponse = bootstrapService.getUserInfo(GalbevioUtils.getIdentification());
                Timber.d("getUserInfo Response:" + new Gson().toJson(lastResponse));
                // updateCachedUser runs before the status check here, but it only changes anything
                // for a STATUS_OK response that has a result.
                updateCachedUser(lastResponse);
                if (lastResponse != null) {
                    int status = lastResponse.getStatus();
                    if (status == GalbevioResponse.STATUS_OK) {
                        HashMap<String, UserInfoItem> user_info = lastResponse.getResult().getInfo();
                        // On STATUS_OK the item map is arranged into ordered sections by
                        // UserInfoResponse.sortUserInfoSections; each inner list becomes one
                        // section view.
                        ArrayList<ArrayList<UserInfoItem>> userInfola = UserInfoResponse.sortUserInfoSections(user_info);
                        return userInfola;
                    } else if (status == GalbevioResponse.STATUS_USER_LOGGED_OUT
                            || status == GalbevioResponse.STATUS_USER_NOT_FOUND) {
                        // The local login is cleared and null is returned, and onSuccess turns
                        // that null into the re-login dialog.
                        GalbevioLoginManager.getInstance().logout();
                        return null;
                    } else {
                        // Any other status, like a null response below, throws, so onException
                        // shows the blocking error dialog that finishes the screen.
                        throw new IllegalArgumentException("getUserInfo response is not valid: " + lastResponse);
                    }
                } else {
                    throw new IllegalArgumentException("getUserInfo response is not valid: " + lastResponse);
                }
            }

            @Override
            protected void onSuccess(ArrayList<ArrayList<UserInfoItem>> userInfoSections) throws Exception {
                super.onSuccess(userInfoSections);
                if (!isDestroyed()) {
                    // The edit button is shown only when sections were loaded, so edit mode cannot
                    // be entered after a logged-out result.
                    ViewUtils.setGone(editText, userInfoSections == null);
                    if (userInfoSections != null) {
                        ViewUtils.setGone(content_frame, false);
                        try {
                            // If building the rows throws, the error text is toasted and the
                            // screen closes instead of showing a half-built list.
                            buildUserInfoUI(userInfoSections, (ViewGroup) findViewById(R.id.section_container));
                        } catch (Exception e) {
                            Toaster.showShort(UserInfoActivity.this, e.toString());
                            e.printStackTrace();
                            finish();
                        }
                    } else {
                        showReLoginConfirmDialog();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showDialogGetUserInfoError();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                ViewUtils.setGone(loadingProgress, true);
            }
        };
        task.execute();
    }

    /**
     * Refreshes the cached login user only from a STATUS_OK response that carries a result. Any
     * exception is caught and printed, so a failed cache update never fails the fetch or save that
     * called it.
     */
    private void updateCachedUser(UserInfoResponse response) {
        try {
            if (response != null) {
                if (response.getStatus() == GalbevioResponse.STATUS_OK &&
                        response.getResult() != null) {
                    GalbevioUser user = response.toGalbevioUser();
                    GalbevioLoginManager.getInstance().updateLoginUser(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlertDialog showDialogGetUserInfoError() {
        // Not cancelable, so the confirm button, which also finishes the activity, is the only way
        // past this dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.load_user_info_fail)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
        return dialog;
    }

    /**
     * A null or empty section list leaves the container, the maps and the existing rows untouched.
     * Otherwise everything is rebuilt from scratch: one section view per non-empty inner list, and
     * one row per item, chosen by item type. For example, [[nick textfield, avatar image], []]
     * produces a single section holding a text row and an image row.
     */
    private void buildUserInfoUI(ArrayList<ArrayList<UserInfoItem>> userInfoSections, ViewGroup sectionContainer) {

        if (!GalbevioUtils.isEmpty(userInfoSections)) {
            sectionContainer.removeAllViews();

            // The maps are cleared together with the views so they never hold holders for rows
            // that have been removed.
            dataEditTextMap.clear();
            dataImageMap.clear();

            for (ArrayList<UserInfoItem> items : userInfoSections) {
                if (!items.isEmpty()) {
                    ViewGroup section = (ViewGroup) getLayoutInflater().inflate(R.layout.user_info_section, sectionContainer, false);

                    for (UserInfoItem item : items) {
                        // The empty check also keeps a null item type out of the string switch
                        // below, where it would throw. Items that are null or lack a type produce
                        // no row.
                        if (item != null && !GalbevioUtils.isEmpty(item.getItem_type())) {

                            String itemType = item.getItem_type();

                            switch (itemType) {
                                case "textfield": {
                                    View textLineView = LayoutInflater.from(this).inflate(R.layout.user_info_text_line, section, false);
                                    TextViewHolder tvh = new TextViewHolder();
                                    ButterKnife.bind(tvh, textLineView);
                                    // Every text row gets the NickNameFilter on its value view,
                                    // whatever the item key.
                                    tvh.valueText.setFilters(new InputFilter[]{new NickNameFilter()});
                                    bindView(tvh, item, item.getItem_key());
                                    section.addView(textLineView);
                                }
                                break;
                                case "image": {
                                    ViewGroup imageLineView = (ViewGroup) LayoutInflater.from(this)
                                            .inflate(R.layout.user_info_round_image_line, section, false);
                                    RoundImageViewHolder ivh = new RoundImageViewHolder();
                                    ButterKnife.bind(ivh, imageLineView);
                                    // inflatedView is filled in by hand because the binder does
                                    // not set it.
                                    ivh.inflatedView = imageLineView;
                                    bindView(ivh, item, item.getItem_key());
                                    section.addView(imageLineView);

                                }
                                break;
                                default:
                                    // Unknown types are only logged; no row is added for them and
                                    // no holder is registered.
                                    Timber.e("unknow item type " + itemType);
                            }
                        }
                    }

                    sectionContainer.addView(section);
                }
            }
        }
    }

    /**
     * Converts a raw map into a UserInfoItem by serialising it to JSON with Gson and parsing that
     * back. A null map, or JSON that does not fit UserInfoItem, gives null.
     */
    private UserInfoItem convertMaptoEntity(Map value) {
        if (value == null) {
            return null;
        } else {
            try {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(value);
                return gson.fromJson(jsonStr, UserInfoItem.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Timber.e("JsonSyntaxException", e);
                return null;
            }
        }
    }

    /**
     * The image starts disabled and is enabled only by onEditClick. A non-empty value is treated
     * as an image URL: it is loaded and stored as the baseline under key. The holder is registered
     * even when there is no value.
     */
    private void bindView(RoundImageViewHolder holder, UserInfoItem item, String key) {
        if (item != null) {
            holder.imageView.setEnabled(false);

            if (!GalbevioUtils.isEmpty(item.getItem_text_ch())) {
                String labelStr = item.getItem_text_ch();
                holder.label.setText(labelStr);
            }

            if (!GalbevioUtils.isEmpty(item.getItem_value())) {
                String valueStr = item.getItem_value();
                GalbevioImageLoader.with(this).load(valueStr).into(holder.imageView);
                imageKey = key;
                last_user_info.put(key, valueStr);
            }
            holder.data = item;
            dataImageMap.put(key, holder);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastImageView is recorded before takePhoto so that onPhotoFinishToken knows
                    // where to preview the chosen file.
                    if (v instanceof ImageView) {
                        ImageView iv = (ImageView) v;
                        lastImageView = iv;
                        takePhoto(iv, 61872);
                    }
                }
            });
        }
    }

    /**
     * The value view starts disabled. Its tag carries the item so the click handler can reach it.
     * Only a non-empty server value becomes a baseline, so getAllChangedText reports a field that
     * started empty as changed, even if it is still empty.
     */
    private void bindView(TextViewHolder holder, UserInfoItem item, String key) {

        if (item != null) {
            holder.valueText.setEnabled(false);

            if (!GalbevioUtils.isEmpty(item.getItem_text_ch())) {
                String labelStr = item.getItem_text_ch();
                holder.labelText.setText(labelStr);
            }
            if (!GalbevioUtils.isEmpty(item.getItem_value())) {
                String valueStr = item.getItem_value();
                holder.valueText.setText(valueStr);
                last_user_info.put(key, valueStr);
            }
            holder.data = item;
            holder.valueText.setTag(item);

            holder.valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing outside edit mode. The on-screen text is copied into the
                    // item first, so the editor opens with the current value, including one edited
                    // earlier in this session, rather than the original server value.
                    if (viewMode == VieMode.EDIT_MODE && v.getTag() instanceof UserInfoItem) {
                        UserInfoItem infoItem = (UserInfoItem) v.getTag();
                        String value = ((TextView) v).getText().toString();
                        infoItem.setItem_value(value);
                        // Only items flagged ITEM_CAN_BE_MODIFIED open the editor; tapping any
                        // other row has no effect.
                        if (infoItem.getItem_modified() == UserInfoItem.ITEM_CAN_BE_MODIFIED) {
                            Intent i = new Intent(UserInfoActivity.this, UserInfoEditActivity.class);
                            i.putExtra("USER_INFO_ITEM_TAG", infoItem);
                            startActivityForResult(i, REQUEST_FOR_EDIT);
                        }
                    }
                }
            });

            dataEditTextMap.put(key, holder);
        }
    }

    @OnClick(R.id.save_text)
    public void onSaveClick() {
        saveChanges();
    }

    @OnClick(R.id.edit_text)
    public void onEditClick() {
        // The header switches to cancel and save, and the logout section is hidden. Only rows
        // whose item is ITEM_CAN_BE_MODIFIED are enabled and show their forward arrow.
        // setInvisible keeps the arrow's layout space, while exitEditMode hides the arrows with
        // setGone.
        viewMode = VieMode.EDIT_MODE;
        ViewUtils.setGone(backImage, true);
        ViewUtils.setGone(editText, true);
        ViewUtils.setGone(cancelText, false);
        ViewUtils.setGone(saveText, false);

        if (!dataEditTextMap.isEmpty()) {
            Iterator<TextViewHolder> itr = dataEditTextMap.values().iterator();
            while (itr.hasNext()) {
                TextViewHolder holder = itr.next();
                if (holder.data.getItem_modified() == UserInfoItem.ITEM_CAN_BE_MODIFIED) {
                    holder.valueText.setEnabled(true);
                    ViewUtils.setInvisible(holder.forward_image, false);
                } else {
                    holder.valueText.setEnabled(false);
                    ViewUtils.setInvisible(holder.forward_image, true);
                }
            }
        }

        if (!dataImageMap.isEmpty()) {
            Iterator<RoundImageViewHolder> itr = dataImageMap.values().iterator();
            while (itr.hasNext()) {
                RoundImageViewHolder holder = itr.next();
                if (holder.data.getItem_modified() == UserInfoItem.ITEM_CAN_BE_MODIFIED) {
                    holder.imageView.setEnabled(true);
                    ViewUtils.setInvisible(holder.forward_image, false);
                } else {
                    holder.imageView.setEnabled(false);
                    ViewUtils.setInvisible(holder.forward_image, true);
                }
            }
        }

        ViewUtils.setGone(logoutSection, true);
    }

    @OnClick(R.id.cancel_text)
    public void onCancelClick() {
        // Nothing happens when no rows were built. With changes, the dialog offers to save (edit
        // mode ends only if the save succeeds) or to discard and leave edit mode. Without changes,
        // edit mode ends at once.
        if (!dataEditTextMap.isEmpty() || !dataImageMap.isEmpty()) {

            if (hasUnsavedUserInfo()) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.confirm_to_save_changes)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveChanges();
                            }
                        })
                        .setNegativeButton(R.string.give_up, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                discardChanges();
                                exitEditMode();
                            }
                        })
                        .show();
            } else {
                exitEditMode();
            }
        }
    }

    private boolean hasUnsavedUserInfo() {
        HashMap<String, String> changedTextValues = getAllChangedText();
        // A changed text value or a picked photo counts as unsaved. Image rows are otherwise not
        // compared.
        return !changedTextValues.isEmpty() || (imageUri != null);
    }

    /**
     * Sends only the changed text fields plus the new photo if one was picked. When nothing
     * changed, GalbevioNothingChangedException makes onException show a "nothing changed" toast
     * instead of calling the server.
     */
    private void saveChanges() {
        // The keyboard is hidden before the request. Nothing is sent when there are no rows at
        // all.
        hideSoftKeyboard();
        if (!GalbevioUtils.isEmpty(dataEditTextMap) || !GalbevioUtils.isEmpty(dataImageMap)) {

            SafeAsyncTask<UserInfoResponse> task = new SafeAsyncTask<UserInfoResponse>() {

                HashMap<String, String> changedTextValues;

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    ViewUtils.setGone(loadingProgress, false);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    ViewUtils.setGone(loadingProgress, true);
                }

                @Override
                public UserInfoResponse call() throws Exception {
                    // The diff is computed when call() runs, so it reflects the text on screen at
                    // that moment rather than when save was tapped.
                    changedTextValues = getAllChangedText();
                    TypedFile typedFile = null;
                    if (imageUri != null) {
                        typedFile = TypedFileUtils.getTypedFileFromUri(BootstrapApplication.getInstance(), imageUri);
                        // The picked file is wrapped for upload and converted from PNG to JPG
                        // before being sent.
                        typedFile = TypedFileUtils.transformPNG2JPG(typedFile);
                    }

                    if (GalbevioUtils.isEmpty(changedTextValues) && typedFile == null) {
                        throw new GalbevioNothingChangedException();
                    }
                    UserInfoResponse response = bootstrapService.updateUserInfo(
                            GalbevioUtils.getIdentification(), changedTextValues, typedFile);
                    Timber.d("response of update " + response);
                    if (response != null) {
                        if (response.getStatus() == GalbevioResponse.STATUS_OK) {
                            if (typedFile != null) {
                                // After a photo upload, the returned profile_image URL is evicted
                                // from the image cache so the new picture is fetched instead of
                                // the stale copy. A response without profile_image throws here and
                                // ends in the failure toast.
                                String imageUrl = response.getResult().getInfo().get("profile_image").getItem_value();
                                CachedImageUtils.removeImageCache(imageUrl);
                            }
                            // The cached user is refreshed only after the status check has passed.
                            updateCachedUser(response);
                            return response;
                        } else {
                            throw new IllegalArgumentException("server response check fail");
                        }
                    } else {
                        throw new IllegalArgumentException("server response check fail");
                    }
                }

                @Override
                protected void onSuccess(UserInfoResponse o) throws Exception {
                    super.onSuccess(o);
                    try {
                        // The baseline is reloaded from the server's response for textfield and
                        // image items, with each item's key taken from its map key. Exceptions are
                        // swallowed so edit mode still ends. The rows on screen are not rebuilt.
                        HashMap<String, UserInfoItem> info = o.getResult().getInfo();
                        Iterator<Map.Entry<String, UserInfoItem>> itr = info.entrySet().iterator();
                        while (itr.hasNext()) {
                            Map.Entry<String, UserInfoItem> entry = itr.next();
                            UserInfoItem item = entry.getValue();
                            item.setItem_key(entry.getKey());
                            if ("textfield".equals(item.getItem_type()) ||
                                    "image".equals(item.getItem_type())) {
                                last_user_info.put(item.getItem_key(), item.getItem_value());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing imageUri here stops the same photo from counting as unsaved or
                    // being sent again.
                    imageUri = null;
                    exitEditMode();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // Edit mode stays active after either outcome, so the user can retry or
                    // cancel.
                    if (e instanceof GalbevioNothingChangedException) {
                        Toaster.showShort(UserInfoActivity.this, R.string.nothing_is_changed);
                    } else {
                        Timber.e(String.valueOf(e));
                        Toaster.showShort(UserInfoActivity.this, R.string.update_user_info_failed);
                    }
                }
            };

            task.execute();

        }
    }

    @NonNull
    private HashMap<String, String> getAllChangedText() {
        HashMap<String, String> changedTextValues = new HashMap<>();
        if (!GalbevioUtils.isEmpty(dataEditTextMap)) {
            Iterator<Map.Entry<String, TextViewHolder>> iterator = dataEditTextMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, TextViewHolder> next = iterator.next();
                String key = next.getKey();
                String value = next.getValue().valueText.getText().toString();
                if (last_user_info.containsKey(key) && !GalbevioUtils.isEmpty(last_user_info.get(key))) {
                    String oldValue = last_user_info.get(key);
                    if (oldValue.equals(value))
                        continue;
                }
                changedTextValues.put(key, value);
            }
        }
        return changedTextValues;
    }

    private void discardChanges() {
        // Text rows are reset to their baseline when one exists and differs from the current text;
        // rows with no baseline keep whatever text they have.
        Iterator<Map.Entry<String, TextViewHolder>> itr = dataEditTextMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, TextViewHolder> next = itr.next();
            TextViewHolder holder = next.getValue();
            String key = holder.data.getItem_key();
            String value = last_user_info.get(key);
            String str = holder.valueText.getText().toString();
            if (value != null && !value.equals(str)) {
                holder.valueText.setText(value);
            }
        }

        Iterator<Map.Entry<String, RoundImageViewHolder>> imageItr = dataImageMap.entrySet().iterator();
        while (imageItr.hasNext()) {
            Map.Entry<String, RoundImageViewHolder> next = imageItr.next();
            RoundImageViewHolder holder = next.getValue();
            String key = holder.data.getItem_key();
            String value = last_user_info.get(key);
            // Image rows are reloaded from their baseline URL only when a photo was picked,
            // because only then was the view's picture replaced by a preview.
            if (imageUri != null) {
                GalbevioImageLoader.with(this).load(value).into(holder.imageView);
            }
        }
        imageUri = null;
    }

    private void exitEditMode() {
        // Does nothing when no rows were built, so viewMode is left unchanged in that case.
        // Otherwise the header, the rows and the logout section return to their view-mode state,
        // and every arrow is hidden with setGone.
        if (!dataEditTextMap.isEmpty() || !dataImageMap.isEmpty()) {
            viewMode = VieMode.VIEW_MODE;
            ViewUtils.setGone(cancelText, true);
            ViewUtils.setGone(saveText, true);
            ViewUtils.setGone(backImage, false);
            ViewUtils.setGone(editText, false);

            if (!dataEditTextMap.isEmpty()) {
                Iterator<TextViewHolder> itr = dataEditTextMap.values().iterator();
                while (itr.hasNext()) {
                    TextViewHolder holder = itr.next();
                    holder.valueText.setEnabled(false);
                    ViewUtils.setGone(holder.forward_image, true);
                }
            }

            if (!dataImageMap.isEmpty()) {
                Iterator<RoundImageViewHolder> itr = dataImageMap.values().iterator();
                while (itr.hasNext()) {
                    RoundImageViewHolder holder = itr.next();
                    holder.imageView.setEnabled(false);
                    ViewUtils.setGone(holder.forward_image, true);
                }
            }

            ViewUtils.setGone(logoutSection, false);
        }
    }


    @OnClick(R.id.back_image)
    public void onBackClick() {
        hideSoftKeyboard();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key goes through the same unsaved-changes check as the cancel
        // button.
        if (viewMode == VieMode.EDIT_MODE) {
            onCancelClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every exit path (back, logout, load error, cancelled re-login) also starts
        // HomePageActivity with OPEN_SIDEBAR_TAG. CLEAR_TOP together with SINGLE_TOP removes
        // activities above an existing home instance and delivers the intent to it, instead of
        // creating a new one.
        super.finish();
        Intent homeIntent = new Intent(this, HomePageActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        homeIntent.putExtra("OPEN_SIDEBAR_TAG", true);
        startActivity(homeIntent);
    }

    /**
     * Row holder for "image" items. The three annotated fields are filled by its binder, and data
     * and inflatedView are set by this activity.
     */
    public static class RoundImageViewHolder {
        public UserInfoItem data;
        @Bind(R.id.labelText)
        TextView label;
        @Bind(R.id.imageView)
        ImageView imageView;
        ViewGroup inflatedView;
        @Bind(R.id.forward_image)
        ImageView forward_image;
    }

    @Deprecated
    public static class SquareImageViewHolder {
        public UserInfoItem data;
        @Bind(R.id.labelText)
        TextView label;
        @Bind(R.id.imageView)
        ImageView imageView;
        ViewGroup inflatedView;
        @Bind(R.id.forward_image)
        ImageView forward_image;
    }

    /**
     * Row holder for "textfield" items. valueText is bound from the valueET view, and data is set
     * by bindView.
     */
    public static class TextViewHolder {
        public TextViewHolder() {
        }

        public UserInfoItem data;
        @Bind(R.id.labelText)
        TextView labelText;
        @Bind(R.id.valueET)
        TextView valueText;
        @Bind(R.id.forward_image)
        ImageView forward_image;
    }
}
