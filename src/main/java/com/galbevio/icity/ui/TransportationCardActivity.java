/*
 * Shows the logged-in user's transit cards in a RecyclerView and lets the user add a card, delete
 * a card, choose a default card and see each card's balance. onCreate wires the shared listeners,
 * leaves add mode and starts a server fetch. The fetch fills mList, which the main adapter shows
 * with an add footer, and then balances are queried card by card. Adding swaps in a second adapter
 * that holds one blank card; saving or cancelling swaps the main adapter back. Each change runs as
 * a SafeAsyncTask that re-fetches the server list, merges it with the local list through
 * TransportationCardManager, uploads the result, and then updates mList and the adapter on the UI
 * thread.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.LoadingStatus;
import com.galbevio.icity.entity.SubmissionTransportationCardResponse;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.GalbevioResponse;
import com.galbevio.icity.model.TransportationCardManager;
import com.galbevio.icity.model.UserNotLoginException;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Uses bootstrapService, showProgress, hideProgress and hideSoftKeyboard from its parent class.
 * Each task that calls showProgress in onPreExecute calls hideProgress in onFinally, so the
 * progress display ends on success and on failure alike.
 */
public class TransportationCardActivity extends GalbevioActivity {

    @Bind(R.id.back_image)
    ImageView backImage;

    @Bind(R.id.save_text)
    TextView saveText;

    @Bind(R.id.cancel_text)
    TextView cancelText;

    @Bind(R.id.not_login_layout)
    ViewGroup notLoginLayout;

    @Bind(R.id.my_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.login_btn)
    Button loginBtn;

    /**
     * Adapter used only in add mode. enterAddMode replaces it each time with a fresh one holding a
     * single blank card, and onSaveTextClicked reads it to reach the row being edited. It stays
     * null until add mode is first entered.
     */
    private MyAdapter createAdapter;
    /**
     * Main adapter over mList plus the add footer. setupRecycleView creates it, and it is
     * reattached to the RecyclerView whenever add mode ends or a save or delete succeeds.
     */
    private MyAdapter adapter;

    /**
     * Cards shown in the main list, in the server's order after sorting. Cards with a null id
     * count as unsaved, and quiteAddMode strips them out.
     */
    List<TransportationCard> mList = new ArrayList<>();
    List<TransportationCard> mCommonList = new ArrayList<>();
    List<TransportationCard> mCreateList = new ArrayList<>();

    /**
     * One listener is shared by every common row. Each row stores its own holder as the view tag,
     * so the listener can tell which card was tapped.
     */
    private View.OnClickListener removeCardListener;
    private CompoundButton.OnCheckedChangeListener setDefaultListener;

    /**
     * Set to true only after a successful fetch and to false after a network or parse error.
     * finish writes mList to local storage only while this is true, so a list left empty by a
     * failed load is not written.
     */
    private boolean cardsLoaded;

    /**
     * Holder for the new-card row. data is the blank card this row edits and is set on every bind.
     */
    public static class ViewHolderCreate extends RecyclerView.ViewHolder {
        @Bind(R.id.transp_card_nickname)
        TextView nickNameText;

        @Bind(R.id.transp_card_number)
        TextView cardNumberText;

        public TransportationCard data;

        public ViewHolderCreate(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a saved-card row. data points at the card bound to the row, so the shared remove
     * and default listeners can act on it.
     */
    public static class ViewHolderCommon extends RecyclerView.ViewHolder {
        @Bind(R.id.default_chk)
        CheckBox defaultChk;

        @Bind(R.id.transp_card_nickname)
        TextView nickNameText;

        @Bind(R.id.transp_card_number)
        TextView cardNumberText;

        @Bind(R.id.query_status)
        TextView queryStatusText;

        @Bind(R.id.transp_card_balance_pre_text)
        TextView cardBalancePreText;

        @Bind(R.id.transp_card_balance_text)
        TextView cardBalanceText;

        @Bind(R.id.remove_card_view)
        CardView removeCardView;

        public TransportationCard data;

        public ViewHolderCommon(View itemView) {
            super(itemView);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transportation_card_activity);

        // Created before setupRecycleView, so the adapter can hand the same listener to every row
        // as it binds.
        removeCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag check skips views that were never given a holder, and a holder whose
                // data is still null is ignored.
                if (v.getTag() instanceof ViewHolderCommon) {
                    ViewHolderCommon vh = (ViewHolderCommon) v.getTag();
                    if (vh.data != null) {
                        removeCard(vh.data);
                    }
                }
            }
        };

        // The adapter disables the checkbox of the current default card, so only a tick on another
        // card's box normally reaches this listener.
        setDefaultListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (v.getTag() instanceof ViewHolderCommon) {
                    ViewHolderCommon vh = (ViewHolderCommon) v.getTag();
                    // A card that is already default changes nothing. Otherwise every card's flag
                    // is cleared first, the choice goes to TransportationCardManager, and the list
                    // is uploaded, redrawn and saved.
                    if (!vh.data.isDefault()) {
                        if (mList != null) {
                            for (TransportationCard card : mList) {
                                card.setDefault(false);
                            }
                            TransportationCardManager.getInstance().setDefaultCard(vh.data);
                            // uploadTransportationCardAsync and saveAllTranspCards each start
                            // their own background task. Only saveAllTranspCards shows progress
                            // and refreshes balances afterwards.
                            uploadTransportationCardAsync(mList);
                            adapter.notifyDataSetChanged();
                            saveAllTranspCards(mList,null);
                        }
                    }
                }
            }
        };

        // Puts the header in its normal state: back shown, cancel and save hidden. adapter is
        // still null at this point, so no list swap happens yet.
        quiteAddMode();

        setupRecycleView();

        // true, true: after loading, query the balance of every card.
        fetchTranspCardDataAndShow(true, true);
    }


    /**
     * Deletes one card on the server first and only then from the screen. The background step
     * copies mList without the card, fetches the server list, merges the two with unique (last
     * argument true), filters the result through delete with the card, and uploads what remains.
     * It returns that list only on a STATUS_OK reply and returns null otherwise, so a failed
     * upload leaves the row in place with a toast.
     */
    private void removeCard(TransportationCard cardNeedToDel) {

        SafeAsyncTask<List<TransportationCard>> task = new SafeAsyncTask<List<TransportationCard>>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            @Override
            @WorkerThread
            public List<TransportationCard> call() throws Exception {
                // The work is done on a copy, so the background thread never changes mList while
                // the adapter reads it on the UI thread.
                List<TransportationCard> cardsLocal = new ArrayList<>();
                cardsLocal.addAll(mList);
                if (cardNeedToDel != null) {
                    cardsLocal.remove(cardNeedToDel);
                }

                SubmissionTransportationCardResponse response = null;
                List<TransportationCard> cardsNet = null;
                // A failed fetch is only printed. cardsNet stays null and is passed to unique as
                // null.
                try {
                    response = bootstrapService.fetchTransportationCards();
                    cardsNet = response.getResult().getInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Set<TransportationCard> cardsToSync = TransportationCardManager.getInstance().unique(cardsLocal, cardsNet,
                        GalbevioLoginManager.getInstance().getLoggedUser().getUsername(), true);

                List<TransportationCard> cards = TransportationCardManager.getInstance().delete(new ArrayList<>(cardsToSync), cardNeedToDel);

                // The set is refilled from delete's result. If that result is empty or null, an
                // empty set is uploaded.
                cardsToSync.clear();
                if (!GalbevioUtils.isEmpty(cards)) {
                    cardsToSync.addAll(cards);
                }

                if (cardsToSync != null) {
                    SubmissionTransportationCardResponse submissionResp = bootstrapService.uploadTransportationCards(cardsToSync);
                    Timber.e("submissionResp %s", new Gson().toJson(submissionResp));
                    if (submissionResp != null && submissionResp.getStatus() == GalbevioResponse.STATUS_OK) {
                        return new ArrayList<>(cardsToSync);
                    }
                }

                return null;
            }

            @Override
            @UiThread
            protected void onSuccess(List<TransportationCard> resp) throws Exception {
                super.onSuccess(resp);
                if (resp == null) {
                    Toaster.showShort(TransportationCardActivity.this, R.string.delete_transportation_cards_fail);
                } else {
                    if (GalbevioSettings.isDebug()) {
                        Toaster.showShort(TransportationCardActivity.this, R.string.delete_transportation_cards_ok);
                    }
                    // Removes the card by equals, the same test used on the copy in call.
                    mList.remove(cardNeedToDel);
                    if (adapter != null) {
                        // Reattaching the main adapter also brings back the list if add mode had
                        // swapped in createAdapter.
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Toaster.showShort(TransportationCardActivity.this, R.string.delete_transportation_cards_fail);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
            }
        };
        task.execute();

    }

    /**
     * Background upload used after a default change; an empty or null list starts nothing. It
     * fetches the server list, stores it locally for the current user and city, merges it with
     * cardsLocal (last argument false) and uploads the merged set. If the merge is empty,
     * cardsLocal is uploaded unchanged. Only failure is reported, as a toast; there is no progress
     * display and no list refresh.
     */
    private void uploadTransportationCardAsync(final List<TransportationCard> cardsLocal) {
        Timber.e("uploadTransportationCards");
        if (!GalbevioUtils.isEmpty(cardsLocal)) {
            SafeAsyncTask<SubmissionTransportationCardResponse> task = new SafeAsyncTask<SubmissionTransportationCardResponse>() {
                @Override
                public SubmissionTransportationCardResponse call() throws Exception {
                    SubmissionTransportationCardResponse response = null;
                    List<TransportationCard> cardsNet = null;
                    try {
                        response = bootstrapService.fetchTransportationCards();


                        String userId = GalbevioLoginManager.getInstance().getLoggedUserName();
                        String cityId = String.valueOf(GalbevioSettings.getCurrentCityId());

                        if (cityId == null || userId == null) {
                            Timber.e("User not login or current cityId is null, can not cache cards. cityId " + cityId + "; userId " + userId);
                            return null;
                        }

                        TransportationCardManager.getInstance().syncCardsFromNet(response, cityId, userId);

                        cardsNet = response.getResult().getInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // cardsNet is still null here when the fetch or the local sync threw.
                    Set<TransportationCard> cardsToUpload = TransportationCardManager.getInstance().unique(cardsLocal, cardsNet,
                            GalbevioLoginManager.getInstance().getLoggedUser().getUsername(), false);

                    SubmissionTransportationCardResponse submissionResp = null;
                    if (!GalbevioUtils.isEmpty(cardsToUpload)) {
                        submissionResp = bootstrapService.uploadTransportationCards(cardsToUpload);
                        Timber.e("submissionResp %s", new Gson().toJson(submissionResp));
                    } else {
                        submissionResp = bootstrapService.uploadTransportationCards(cardsLocal);
                        Timber.e("submissionResp %s", new Gson().toJson(submissionResp));
                    }

                    return submissionResp;
                }

                @Override
                protected void onSuccess(SubmissionTransportationCardResponse resp) throws Exception {
                    super.onSuccess(resp);
                    if (resp == null || resp.getStatus() != GalbevioResponse.STATUS_OK) {
                        Toaster.showShort(TransportationCardActivity.this, R.string.upload_transportation_cards_fail);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Sets up a vertical list whose footer is the transp_card_create_text view; tapping the footer
     * enters add mode, the same as the add_image button. The footer is inflated with the
     * RecyclerView as parent but not attached, so its layout params suit the list while the
     * adapter decides where it appears.
     */
    private void setupRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        final View view = getLayoutInflater().inflate(R.layout.transp_card_create_text, recyclerView, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCardClicked(v);
            }
        });
        // The adapter shares the mList object itself, so each change to mList must be followed by
        // notifyDataSetChanged on the UI thread.
        adapter = new MyAdapter(mList, view);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The login screen's result comes back through onActivityResult under the same request code
     * 9999, which reloads the cards.
     */
    @OnClick(R.id.login_btn)
    public void onLoginClick(View v) {
        Timber.e("onLoginClick");
        Intent intent = new Intent(this, BootstrapAuthenticatorActivity.class);
        startActivityForResult(intent, 9999);
    }


    /**
     * When nobody is logged in, this only cross-fades between the list and the not-logged-in
     * layout. Otherwise it fetches in the background. On a good reply it stores the server list
     * locally, sorts it, copies it into mList and shows it. It then queries balances if
     * needToQueryBalance is set: every card when queryAllBalance is true, otherwise only cards
     * that have no balance.
     */
    private void fetchTranspCardDataAndShow(final boolean needToQueryBalance, final boolean queryAllBalance) {
        if (!GalbevioLoginManager.getInstance().isLogin()) {
            ViewUtils.crossfade(recyclerView, notLoginLayout);
        } else {
            SafeAsyncTask<List<TransportationCard>> task = new SafeAsyncTask<List<TransportationCard>>() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgress();
                }

                @Override
                public List<TransportationCard> call() throws Exception {
                    List<TransportationCard> cards = null;

                    SubmissionTransportationCardResponse response = bootstrapService.fetchTransportationCards();

                    Timber.e("card resp : " + new Gson().toJson(response));

                    // Checked before the result is read. A logged-out or user-not-found reply logs
                    // out and throws UserNotLoginException, so onException shows the relogin
                    // dialog instead of an empty list.
                    if (response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT
                            || response.getStatus() == GalbevioResponse.STATUS_USER_NOT_FOUND) {
                        GalbevioLoginManager.getInstance().logout();
                        throw new UserNotLoginException();
                    }

                    String userId = GalbevioLoginManager.getInstance().getLoggedUserName();
                    String cityId = String.valueOf(GalbevioSettings.getCurrentCityId());

                    if (cityId == null || userId == null) {
                        Timber.e("User not login or current cityId is null, can not cache cards. cityId " + cityId + "; userId " + userId);
                        return cards;
                    }

                    TransportationCardManager.getInstance().syncCardsFromNet(response, cityId, userId);

                    // A reply without a result object makes getInfo's call throw
                    // NullPointerException. That is mapped to null, which onSuccess ignores, so
                    // the screen stays as it was.
                    try {
                        cards = response.getResult().getInfo();
                        if (cards != null) {
                            // Uses TransportationCard's natural ordering before the list reaches
                            // the screen.
                            Collections.sort(cards);
                        }
                    } catch (NullPointerException ne) {
                        cards = null;
                    }

                    return cards;
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (e instanceof UserNotLoginException) {
                        GalbevioLoginManager.getInstance().logout();
                        AlertDialog dialog = GalbevioLoginManager.getInstance().buildReloginDialog(TransportationCardActivity.this);
                        dialog.show();
                    } else if (e instanceof RetrofitError || e instanceof JsonSyntaxException) {
                        cardsLoaded = false;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        ViewUtils.crossfade(notLoginLayout, recyclerView);
                        if (needToQueryBalance) {
                            queryBalance(queryAllBalance);
                        }
                    }
                }

                @Override
                protected void onSuccess(List<TransportationCard> cards) throws Exception {
                    super.onSuccess(cards);
                    if (cards != null) {
                        cardsLoaded = true;
                        mList.clear();
                        mList.addAll(cards);
                        adapter.notifyDataSetChanged();
                        ViewUtils.crossfade(notLoginLayout, recyclerView);
                        if (needToQueryBalance) {
                            queryBalance(queryAllBalance);
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    hideProgress();
                }
            };
            task.execute();
        }
    }


    @OnClick(R.id.back_image)
    public void onBackImageClicked(View v) {
        finish();
    }

    /**
     * Hides the keyboard, then leaves add mode, which drops the blank card and shows the main list
     * again.
     */
    @OnClick(R.id.cancel_text)
    public void onCancelTextClicked(View v) {
        hideSoftKeyboard();
        quiteAddMode();
    }

    /**
     * Reads the row being edited through createAdapter.lastCreateHolder; with no holder or no
     * card, it just leaves add mode. Otherwise it fills the blank card from the trimmed field
     * texts, stamps the user and city, and validates it. A valid card is stored locally and sent
     * through saveAllTranspCards, which adds it to mList only after the upload succeeds. Any
     * exception is printed and swallowed, and add mode stays open.
     */
    @OnClick(R.id.save_text)
    public void onSaveTextClicked(View v) {

        try {

            ViewHolderCreate holder = createAdapter.lastCreateHolder;

            if (holder == null || holder.data == null) {
                quiteAddMode();
                return;
            }


            TransportationCard cardNeedToInsert = holder.data;
            if (cardNeedToInsert != null) {
                String nickName = holder.nickNameText.getText().toString().trim();
                String carNo = holder.cardNumberText.getText().toString().trim();

                // The new card becomes default only when mList has no default yet. Example: the
                // first card added to an empty list becomes the default.
                cardNeedToInsert.setDefault(!TransportationCardManager.hasDefault(mList));
                cardNeedToInsert.setNickName(nickName);
                cardNeedToInsert.setCardNumber(carNo);
                cardNeedToInsert.setExtraUserId(GalbevioLoginManager.getInstance().getLoggedUser().getUsername());
                cardNeedToInsert.setCityId(String.valueOf(GalbevioSettings.getCurrentCityId()));

                boolean isValid = isCardValidate(cardNeedToInsert);
                if (isValid) {
                    hideSoftKeyboard();
                    TransportationCardManager.getInstance().insertOrReplace(cardNeedToInsert);
                    saveAllTranspCards(mList, cardNeedToInsert);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter mList hides the field of the same name, and both callers pass the field. The
     * background step copies the list, appends cardNeedToInsert, fetches and stores the server
     * list, merges both with unique (last argument false) and uploads only a non-empty merge. An
     * empty merge returns null, which shows the failure toast. On STATUS_OK the new card joins
     * mList, the main adapter is redrawn, missing balances are queried and add mode ends.
     */
    private void saveAllTranspCards(final List<TransportationCard> mList, @Nullable final TransportationCard cardNeedToInsert) {
        Timber.e("saveAllTranspCards");
        SafeAsyncTask<SubmissionTransportationCardResponse> task = new SafeAsyncTask<SubmissionTransportationCardResponse>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            @Override
            public SubmissionTransportationCardResponse call() throws Exception {

                SubmissionTransportationCardResponse submissionResp = null;

                List<TransportationCard> cardsLocal = new ArrayList<>();
                cardsLocal.addAll(mList);
                // The new card is added to the copy only, so a failed upload leaves mList without
                // it.
                if (cardNeedToInsert != null) {
                    cardsLocal.add(cardNeedToInsert);
                }

                SubmissionTransportationCardResponse response = null;
                List<TransportationCard> cardsNet = null;
                try {
                    response = bootstrapService.fetchTransportationCards();

                    String userId = GalbevioLoginManager.getInstance().getLoggedUserName();
                    String cityId = String.valueOf(GalbevioSettings.getCurrentCityId());

                    if (cityId == null || userId == null) {
                        Timber.e("User not login or current cityId is null, can not cache cards. cityId " + cityId + "; userId " + userId);
                        return submissionResp;
                    }

                    TransportationCardManager.getInstance().syncCardsFromNet(response, cityId, userId);

                    cardsNet = response.getResult().getInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Set<TransportationCard> cardsToUpload = TransportationCardManager.getInstance().unique(cardsLocal, cardsNet,
                        GalbevioLoginManager.getInstance().getLoggedUser().getUsername(), false);

                if (!GalbevioUtils.isEmpty(cardsToUpload)) {
                    submissionResp = bootstrapService.uploadTransportationCards(cardsToUpload);
                    Timber.e("submissionResp %s", new Gson().toJson(submissionResp));
                }

                return submissionResp;
            }

            @Override
            protected void onSuccess(SubmissionTransportationCardResponse resp) throws Exception {
                super.onSuccess(resp);
                if (resp == null || resp.getStatus() != GalbevioResponse.STATUS_OK) {
                    Toaster.showShort(TransportationCardActivity.this, R.string.upload_transportation_cards_fail);
                    return;
                } else {
                    if (GalbevioSettings.isDebug()) {
                        Toaster.showShort(TransportationCardActivity.this, "上传公交卡成功");
                    }

                    if (cardNeedToInsert != null) {
                        mList.add(cardNeedToInsert);
                    }
                    if (adapter != null) {
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    // false queries only cards whose balance is still null, such as the card just
                    // added.
                    queryBalance(false);
                    // quiteAddMode removes every card in mList whose id is null, so the new card
                    // stays listed only if it has an id by this point.
                    quiteAddMode();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
            }
        };
        task.execute();
    }

    /**
     * Checks run in order and stop at the first problem, which gets a toast. The order is: empty
     * nickname, nickname already in mList, empty number, number not exactly 11 characters or not
     * an integer, number already in mList. Example: "1234567890" fails the length check with 10
     * characters. A null card returns false with no toast.
     */
    private boolean isCardValidate(TransportationCard cardNeedToInsert) {
        boolean result = false;
        if (cardNeedToInsert != null) {
            if (GalbevioUtils.isEmpty(cardNeedToInsert.getNickName())) {
                Toaster.showShort(this, R.string.card_name_should_not_be_empty);
            } else if (TransportationCardManager.getInstance().isCardNameExist(mList, cardNeedToInsert.getNickName())) {
                Toaster.showShort(this, R.string.card_name_already_exist);
            } else if (GalbevioUtils.isEmpty(cardNeedToInsert.getCardNumber())) {
                Toaster.showShort(this, R.string.card_number_should_not_be_empty);
            } else if (cardNeedToInsert.getCardNumber().length() != 11 || !ValidationUtils.isInteger(cardNeedToInsert.getCardNumber())) {
                Toaster.showShort(this, R.string.card_number_should_be_11_digtal);
            } else if (TransportationCardManager.getInstance().isCardNumExist(mList, cardNeedToInsert.getCardNumber())) {
                Toaster.showShort(this, R.string.card_already_bound);
            } else {
                result = true;
            }
        }

        return result;
    }


    /**
     * Keeps the bound card's nickname in step with the text field as the user types. The watcher
     * is kept in the field's tag, so a rebind points it at the new card instead of adding a second
     * listener.
     */
    private class NickNameTextWatcher implements TextWatcher {
        TransportationCard card;

        NickNameTextWatcher(TransportationCard card) {
            this.card = card;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (card != null) {
                card.setNickName(s.toString());
            }
        }
    }

    /**
     * Copies the field text into the card only when ValidationUtils.isDouble accepts it, so
     * rejected text leaves the previous number on the card. onSaveTextClicked later reads the
     * number straight from the field anyway.
     */
    private class CarNumberTextWatcher implements TextWatcher {
        TransportationCard card;

        CarNumberTextWatcher(TransportationCard card) {
            this.card = card;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String cardNumber = s.toString();
            if (card != null && ValidationUtils.isDouble(cardNumber)) {
                card.setCardNumber(s.toString());
            }
        }
    }

    /**
     * Selects every card in mList when queryAllBalance is true, otherwise only cards whose balance
     * is null; an empty selection starts no task. The chosen cards are marked LOADING and redrawn
     * on the UI thread first. The background loop then queries them one at a time: LOADED with the
     * balance, or LOAD_FAILED on a null balance or an exception. Cards with a null number keep
     * LOADING, and onFinally redraws once at the end.
     */
    private void queryBalance(final boolean queryAllBalance) {
        final ArrayList<TransportationCard> cards = new ArrayList<>();
        for (TransportationCard card : mList) {
            if (queryAllBalance) {
                cards.add(card);
            } else {
                if (card.getBalance() == null) {
                    cards.add(card);
                }
            }
        }
        if (!cards.isEmpty()) {
            SafeAsyncTask task = new SafeAsyncTask() {
                @Override
                protected void onPreExecute() throws Exception {
                    for (TransportationCard card : cards) {
                        card.setLoadingStatus(LoadingStatus.LOADING);
                    }
                    adapter.notifyDataSetChanged();
                    super.onPreExecute();
                }

                @Override
                public Object call() throws Exception {
                    for (TransportationCard card : cards) {
                        if (card.getCardNumber() != null) {
                            try {
                                Double balance = bootstrapService.queryShanghaiTranspCardBalance(card.getCardNumber());
                                if (balance != null) {
                                    card.setBalance(balance);
                                    card.setLoadingStatus(LoadingStatus.LOADED);
                                } else {
                                    card.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                                }
                            } catch (Exception e) {
                                card.setLoadingStatus(LoadingStatus.LOAD_FAILED);
                                e.printStackTrace();
                            }
                        }
                    }

                    return null;
                }


                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    adapter.notifyDataSetChanged();
                }
            };
            task.execute();
        }
    }

    @OnClick(R.id.add_image)
    public void onAddCardClicked(View v) {
        enterAddMode();
    }

    /**
     * Hides back and shows cancel and save. It then points the RecyclerView at a new adapter whose
     * only item is a fresh TransportationCard and which has no footer; that card shows as a create
     * row when its id is null. The main adapter and mList are left untouched.
     */
    private void enterAddMode() {
        ViewUtils.setGone(backImage, true);
        ViewUtils.setGone(cancelText, false);
        ViewUtils.setGone(saveText, false);

        List<TransportationCard> list = new ArrayList<>();
        TransportationCard card = new TransportationCard();
        list.add(card);

        createAdapter = new MyAdapter(list, null);

        recyclerView.setAdapter(createAdapter);
    }

    private void quiteAddMode() {
        ViewUtils.setGone(backImage, false);
        ViewUtils.setGone(cancelText, true);
        ViewUtils.setGone(saveText, true);

        // Removing through the iterator lets cards be dropped while looping without a
        // ConcurrentModificationException.
        Iterator<TransportationCard> itr = mList.iterator();
        while (itr.hasNext()) {
            TransportationCard card = itr.next();
            if (card.getId() == null) {
                itr.remove();
            }
        }

        // adapter is null only during the first call from onCreate, before setupRecycleView.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // The same indeterminate dialog is built for any id, and setCancelable(false) stops the
        // back key from dismissing it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.request_date_ing));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Saves the current list, once it has been loaded from the server, to local storage for this
     * user and city before the activity closes.
     */
    @Override
    public void finish() {
        String userId = GalbevioLoginManager.getInstance().getLoggedUserName();
        String cityId = String.valueOf(GalbevioSettings.getCurrentCityId());
        if (userId != null && cardsLoaded) {
            TransportationCardManager.getInstance().syncCards(mList, cityId, userId);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 9999 reloads the cards, including a cancelled login. If the user
        // is still not logged in, the fetch only switches to the login layout.
        if (requestCode == 9999) {
            fetchTranspCardDataAndShow(true, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Serves two row layouts over one list: cards with a null id become create rows and all others
     * become common rows. When footView is set, one extra footer position follows the cards. The
     * main adapter uses mList with the footer; the add-mode adapter uses a one-card list with no
     * footer.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * UNKNOWN_VIEW_TYPE is returned only for an out-of-range position, and onCreateViewHolder
         * answers it with null after logging.
         */
        int COMMON_VIEW_TYPE = 0;
        int CREATE_VIEW_TYPE = 1;
        int UNKNOWN_VIEW_TYPE = 2;
        int FOOT_VIEW_TYPE = 3;

        private final List<TransportationCard> mList;
        private final View footView;

        /**
         * The last create row that was bound. onSaveTextClicked reads its fields, so the row must
         * be bound before save is tapped.
         */
        public ViewHolderCreate lastCreateHolder;

        public MyAdapter(List<TransportationCard> list, View footView) {
            this.mList = list;
            this.footView = footView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == COMMON_VIEW_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transp_card_common, parent, false);
                holder = new ViewHolderCommon(v);
                ButterKnife.bind(holder, v);
            } else if (viewType == CREATE_VIEW_TYPE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transp_card_create, parent, false);
                holder = new ViewHolderCreate(v);
                ButterKnife.bind(holder, v);
            } else if (viewType == FOOT_VIEW_TYPE) {
                // The footer gets a bare holder around the single footView instance and is never
                // bound to data.
                holder = new RecyclerView.ViewHolder(footView) {
                };
            } else {
                holder = null;
                Timber.e("unknown in onCreateViewHolder");
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer and out-of-range positions return early, so mList.get below is reached only
            // for positions that index a card.
            if (position < 0 || position >= getItemCount() || holder.getItemViewType() == FOOT_VIEW_TYPE) {
                return;
            }


            TransportationCard card = mList.get(position);
            if (holder.getItemViewType() == CREATE_VIEW_TYPE) {
                ViewHolderCreate holderCreate = (ViewHolderCreate) holder;
                lastCreateHolder = holderCreate;
                holderCreate.data = card;
                onBindViewHolderCreate(holderCreate, position, card);
            } else if (holder.getItemViewType() == COMMON_VIEW_TYPE) {
                ViewHolderCommon holderCommon = (ViewHolderCommon) holder;
                // Tagging the views lets the shared listeners recover this holder, and through its
                // data the card, from the clicked view.
                holderCommon.removeCardView.setTag(holderCommon);
                holderCommon.removeCardView.setOnClickListener(removeCardListener);

                holderCommon.defaultChk.setTag(holderCommon);
                holderCommon.data = card;
                onBindViewHolderCommon(holderCommon, position, card);
            }
        }


        /**
         * Sets up the create row on each bind. The Done key on the number field triggers the save
         * button, and each field gets exactly one watcher tied to this card. The nickname is
         * prefilled with the manager's name prefix plus the next postfix computed from the
         * activity's main list, and the number field is cleared. The text is set after the
         * watchers are attached, so the prefilled name is also written into the card.
         */
        private void onBindViewHolderCreate(ViewHolderCreate holder, int position, TransportationCard card) {
            holder.cardNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Timber.e("onEditorAction");
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (v.isEnabled()) {
                            saveText.performClick();
                            handled = true;
                        }
                    }
                    return handled;
                }
            });

            // A recycled row reuses the watcher held in its tag; otherwise a new watcher is
            // created and stored as the tag.
            if (holder.nickNameText.getTag() instanceof NickNameTextWatcher) {
                NickNameTextWatcher textWatcher = (NickNameTextWatcher) holder.nickNameText.getTag();
                textWatcher.card = card;
            } else {
                NickNameTextWatcher textWatch = new NickNameTextWatcher(mList.get(position));
                holder.nickNameText.addTextChangedListener(textWatch);
                holder.nickNameText.setTag(textWatch);
            }


            if (holder.cardNumberText.getTag() instanceof CarNumberTextWatcher) {
                CarNumberTextWatcher textWatcher = (CarNumberTextWatcher) holder.cardNumberText.getTag();
                textWatcher.card = card;
            } else {
                CarNumberTextWatcher textWatch = new CarNumberTextWatcher(mList.get(position));
                holder.cardNumberText.addTextChangedListener(textWatch);
                holder.cardNumberText.setTag(textWatch);
            }

            holder.nickNameText.setText(TransportationCardManager.getInstance().getCardNamePrefix() + TransportationCardManager.getInstance().getNextCardNumberPostfix(TransportationCardActivity.this.mList));
            holder.cardNumberText.setText("");
        }

        /**
         * Shows the number and name, then one of three balance states: querying, failed, or the
         * balance, with "0" when none is known. Example: a LOADED card with balance 12.5 shows
         * "12.5" with its label, while a LOADING card hides both and shows the querying text.
         */
        private void onBindViewHolderCommon(ViewHolderCommon holder, int position, TransportationCard card) {
            holder.cardNumberText.setText(card.getCardNumber());
            holder.nickNameText.setText(card.getNickName());

            if (card.getLoadingStatus() == LoadingStatus.LOADING) {
                holder.queryStatusText.setText(R.string.querying);
                ViewUtils.setGone(holder.queryStatusText, false);
                ViewUtils.setGone(holder.cardBalancePreText, true);
                ViewUtils.setGone(holder.cardBalanceText, true);
            } else if (card.getLoadingStatus() == LoadingStatus.LOAD_FAILED) {
                holder.queryStatusText.setText(R.string.query_fail);
                ViewUtils.setGone(holder.queryStatusText, false);
                ViewUtils.setGone(holder.cardBalancePreText, true);
                ViewUtils.setGone(holder.cardBalanceText, true);
            } else {
                holder.cardBalanceText.setText(card.getBalance() == null ? "0" : String.valueOf(card.getBalance()));
                ViewUtils.setGone(holder.queryStatusText, true);
                ViewUtils.setGone(holder.cardBalancePreText, false);
                ViewUtils.setGone(holder.cardBalanceText, false);
            }

            // The listener is removed before setChecked, so restoring a recycled row's state does
            // not fire setDefaultListener and start an upload.
            holder.defaultChk.setOnCheckedChangeListener(null);

            Timber.e("card is default " + new Gson().toJson(card));

            // The default card's box is checked and disabled, so it cannot be unticked; every
            // other box is enabled for the user to pick.
            if (card.isDefault()) {
                Timber.e("set checked");
                holder.defaultChk.setChecked(true);
                holder.defaultChk.setEnabled(false);
            } else {
                holder.defaultChk.setChecked(false);
                holder.defaultChk.setEnabled(true);
            }

            holder.defaultChk.setOnCheckedChangeListener(setDefaultListener);
        }

        @Override
        public int getItemCount() {
            // Example: three cards with a footer give 4; the add-mode adapter, with one card and
            // no footer, gives 1.
            int count = mList == null ? 0 : mList.size();
            if (footView != null) {
                count = count + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {

            // The footer check comes first, so the last position never indexes mList. With three
            // cards and a footer, position 3 is the footer and positions 0 to 2 are cards.
            if (footView != null) {
                if (position == getItemCount() - 1) {
                    return FOOT_VIEW_TYPE;
                }
            }

            if (position < 0 || position >= getItemCount()) {
                return UNKNOWN_VIEW_TYPE;
            } else {
                TransportationCard transportationCard = mList.get(position);
                if (transportationCard.getId() == null) {
                    return CREATE_VIEW_TYPE;
                }
                return COMMON_VIEW_TYPE;
            }
        }
    }

}
