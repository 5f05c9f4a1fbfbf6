/*
 * Keeps transportation cards in a local greenDAO table and reconciles them with card lists from
 * the server. Writes go through insertOrReplace, which reuses an existing row's id when a card
 * number is already stored and compresses the extra data before saving. Reads through queryAllCard
 * or getDefaultCard expand that extra data again, so the owner user id can be compared. syncCards
 * matches server cards to local rows by card number, deletes local rows the server no longer lists
 * and saves the server set. syncOldFormattedCards uploads cards that have no owner on a background
 * task and deletes them locally once the upload succeeds.
 */
package com.galbevio.icity.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.SubmissionTransportationCardResponse;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.TransportationCardDao;
import com.galbevio.icity.entity.GalbevioResponse;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

/**
 * Used as a process-wide singleton through getInstance; it holds no card data itself, only the
 * cached name prefix.
 */
public class TransportationCardManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static TransportationCardManager instance;
    /**
     * Cached on the first getCardNamePrefix call and reused for the life of the singleton.
     */
    String cardNamePreFix;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TransportationCardManager getInstance() {
        if (instance == null) {
            instance = new TransportationCardManager();
        }
        return instance;
    }

    /**
     * A null collection is ignored; each card is saved through the single-card overload, one at a
     * time.
     */
    public void insertOrReplace(Collection<TransportationCard> cards) {
        if (cards != null) {
            for (TransportationCard card : cards) {
                insertOrReplace(card);
            }
        }
    }

    public void insertOrReplace(TransportationCard card) {
        // A card without a card number or an extra user id is logged and not stored.
        if (card != null && card.getCardNumber() != null && card.getExtraUserId() != null) {
            Timber.e("insertOrReplace card " + card.toString());
            TransportationCardDao dao = GreenDaoManager.getInstance().getSession().getTransportationCardDao();
            // A new card (null id) whose number already has a row takes that row's id, so
            // insertOrReplace overwrites the row instead of adding a second row with the same
            // number.
            if (card.getId() == null) {
                List<TransportationCard> list = dao.queryBuilder().where(TransportationCardDao.Properties.CardNumber.eq(card.getCardNumber())).limit(1).list();
                if (!GalbevioUtils.isEmpty(list)) {
                    card.setId(list.get(0).getId());
                    Timber.e("Card exist : %s, reuse its sqlite-id %s ", card.getCardNumber(), card.getId());
                }
            }
            // Must run before saving; readers call extractExtra after loading and before they read
            // the owner user id.
            card.compressExtra();
            long id = dao.insertOrReplace(card);
            // Writing the row id back lets a later delete, which works by key, find this row.
            card.setId(id);
        } else {
            Timber.e("Card number is null, invalid data, do not save to sqlite" + card);
        }
    }

    /**
     * Deletes the card from the database and from the given list, then keeps one default among the
     * rest. For example, list A (default), B, C with A deleted leaves B as the new default, and B
     * and C are saved again. Returns the same list object, now changed.
     */
    public List<TransportationCard> delete(List<TransportationCard> cardsSynced, TransportationCard cardNeedToDel) {
        delete(cardNeedToDel);
        if (!GalbevioUtils.isEmpty(cardsSynced)) {
            boolean hasDefault = false;
            // List.remove matches the card through TransportationCard.equals.
            cardsSynced.remove(cardNeedToDel);
            for (TransportationCard card : cardsSynced) {
                if (card.isDefault()) {
                    hasDefault = true;
                    break;
                }
            }
            if (!hasDefault && !cardsSynced.isEmpty()) {
                cardsSynced.get(0).setDefault(true);
            }
            insertOrReplace(cardsSynced);
            return cardsSynced;
        }
        return cardsSynced;
    }

    /**
     * Removal is by SQLite id, so the card must carry the id it was stored under.
     */
    public void delete(TransportationCard card) {
        if (card != null) {
            Timber.e("delete card " + card.toString());
            TransportationCardDao dao = GreenDaoManager.getInstance().getSession().getTransportationCardDao();
            dao.deleteByKey(card.getId());
        }
    }

    /**
     * All cards are updated in one transaction, each matched to its row by id.
     */
    public void updateInTx(Iterable<TransportationCard> list) {
        TransportationCardDao dao = GreenDaoManager.getInstance().getSession().getTransportationCardDao();
        dao.updateInTx(list);
    }

    /**
     * Clears the default flag on every stored card of the card's city, for every user, then marks
     * the given card as default. A card with a null city id changes nothing. The card must already
     * have a row id for the update to reach it.
     */
    public void setDefaultCard(TransportationCard data) {
        if (data.getCityId() != null) {
            List<TransportationCard> dataSet = queryAllCard(data.getCityId(), null);
            if (!GalbevioUtils.isEmpty(dataSet)) {
                for (TransportationCard card : dataSet) {
                    card.setDefault(false);
                }
                updateInTx(dataSet);
            }
            data.setDefault(true);
            // queryAllCard never returns null, so the list is reused to hold only the new default
            // for the second update.
            dataSet.clear();
            dataSet.add(data);
            updateInTx(dataSet);
        }
    }

    /**
     * A null city id means all cities and a null user id means all users. Rows pass through a
     * HashSet, so duplicates under TransportationCard.equals are dropped and the result does not
     * keep the query's order.
     */
    @NonNull
    public List<TransportationCard> queryAllCard(@Nullable String currentCityId, @Nullable String userId) {
        TransportationCardDao dao = GreenDaoManager.getInstance().getSession().getTransportationCardDao();
        QueryBuilder<TransportationCard> qb = dao.queryBuilder();
        if (currentCityId != null) {
            qb = qb.where(TransportationCardDao.Properties.CityId.eq(currentCityId));
        }

        HashSet<TransportationCard> set = new HashSet<>();
        set.addAll(qb.list());

        for (Iterator<TransportationCard> iterator = set.iterator(); iterator.hasNext(); ) {
            TransportationCard card = iterator.next();
            // The owner user id is read only after extractExtra has expanded the stored extra
            // data.
            card.extractExtra();
            if (userId != null && !userId.equals(card.getExtraUserId())) {
                iterator.remove();
            }
        }
        return new ArrayList<>(set);
    }


    /**
     * Fetches at most one default row of the city. That row is returned only when its owner
     * matches userId; otherwise the result is null.
     */
    public TransportationCard getDefaultCard(@NonNull String currentCityId, @NonNull String userId) {

        // Checked despite the annotations, so null arguments return null instead of failing.
        if (currentCityId == null || userId == null) {
            return null;
        }
        TransportationCardDao dao = GreenDaoManager.getInstance().getSession().getTransportationCardDao();
        QueryBuilder<TransportationCard> qb = dao.queryBuilder();
        List<TransportationCard> list = qb.where(TransportationCardDao.Properties.IsDefault.eq(true)).
                where(TransportationCardDao.Properties.CityId.eq(currentCityId)).
                limit(1).list();
        if (list != null && !list.isEmpty()) {
            for (TransportationCard card : list) {
                card.extractExtra();
                if (userId.equals(card.getExtraUserId())) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the nick name; an empty name or list gives false.
     */
    public boolean isCardNameExist(List<TransportationCard> mList, String cardName) {
        if (GalbevioUtils.isEmpty(cardName) || GalbevioUtils.isEmpty(mList)) {
            return false;
        }
        for (TransportationCard card : mList) {
            if (cardName.equals(card.getNickName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match on the card number; an empty number or list gives false.
     */
    public boolean isCardNumExist(List<TransportationCard> mList, String cardNumber) {
        if (GalbevioUtils.isEmpty(cardNumber) || GalbevioUtils.isEmpty(mList)) {
            return false;
        }
        for (TransportationCard card : mList) {
            if (cardNumber.equals(card.getCardNumber())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the smallest positive number not already used as a suffix after the name prefix. For
     * example, nick names "<prefix>1" and "<prefix>3" give 2. If every number from 1 to 65534 is
     * taken, it returns 1.
     */
    public long getNextCardNumberPostfix(List<TransportationCard> list) {

        List<Integer> existPostFixs = new ArrayList<>();
        if (!GalbevioUtils.isEmpty(list)) {
            for (TransportationCard card : list) {
                Integer postfix = getPostfixFromName(card.getNickName());
                if (postfix != null) {
                    existPostFixs.add(postfix);
                }
            }
        }
        for (int i = 1; i < 65535; i++) {
            if (!existPostFixs.contains(i)) {
                return i;
            }
        }
        return 1l;
    }

    /**
     * The pattern is the prefix followed by digits, and find searches anywhere in the name, so
     * text before or after is allowed. Returns null when there is no match or when ValidationUtils
     * rejects the digits.
     */
    Integer getPostfixFromName(String nickName) {
        Integer integer = null;
        if (!GalbevioUtils.isEmpty(nickName)) {
            Pattern namePattern = Pattern.compile(getCardNamePrefix() + "(\\d+)");
            Matcher matcher = namePattern.matcher(nickName);
            if (matcher.find()) {
                String post = matcher.group(1);
                if (ValidationUtils.isInteger(post)) {
                    integer = Integer.valueOf(post);
                }
            }
        }
        return integer;
    }


    /**
     * Read from the app's string resources on first use; this is not synchronized.
     */
    public String getCardNamePrefix() {
        if (cardNamePreFix == null) {
            cardNamePreFix = BootstrapApplication.getInstance().getString(R.string.my_transportation_card);
        }
        return cardNamePreFix;
    }

    /**
     * Merges server and local cards into one set and stamps every card with userId, which changes
     * the cards passed in. When a local card equals a server card, useServer true keeps the server
     * object because HashSet.add leaves the existing element. useServer false removes it first, so
     * the local object wins.
     */
    public @NonNull
    Set<TransportationCard> unique(@Nullable List<TransportationCard> cardsLocal, @Nullable List<TransportationCard> cardsNet, String userId, boolean useServer) {
        Set<TransportationCard> cardsExist = new HashSet<>();
        if (cardsNet != null) {
            for (TransportationCard card :cardsNet) {
                card.setExtraUserId(userId);
            }
            cardsExist.addAll(cardsNet);
        }
        if (cardsLocal != null) {
            for(TransportationCard card :cardsLocal){
                card.setExtraUserId(userId);
                if (!useServer) {
                    cardsExist.remove(card);
                }
                cardsExist.add(card);
            }
        }
        return cardsExist;
    }


    /**
     * @return The cards not having a userId extra information. Eg. may have been created while user is not login.
     */
    public List<TransportationCard> queryUnSyncedCards() {
        // Passing null for both city and user scans every stored card across all cities.
        List<TransportationCard> cards = queryAllCard(null, null);
        if (!GalbevioUtils.isEmpty(cards)) {
            for (Iterator<TransportationCard> iterator = cards.iterator(); iterator.hasNext(); ) {
                TransportationCard card = iterator.next();
                if (card.getExtraUserId() != null) {
                    iterator.remove();
                }
            }
        }
        return cards;
    }

    /**
     * Sync the cards of current user to Db.
     * @param response The response from the server. If the server returns null, the sync will not happening and eventually, the existing cards of the
     *                 user will not change.
     * @param cityId The cityId to map the cards to. If null, then all the cards the user holds will be sync to the db.
     * @param userId The userId of the cards.
     */
    public void syncCardsFromNet(@Nullable SubmissionTransportationCardResponse response, @Nullable String cityId, String userId) {
        try {
            // A missing result or info list leaves the stored cards unchanged; a
            // NullPointerException raised while syncing is swallowed.
            if (response != null && response.getResult() != null && response.getResult().getInfo() != null) {
                syncCards(response.getResult().getInfo(), cityId, userId);
            }
        } catch (NullPointerException e) {
        }
    }


    /**
     * Sync cards to SQLite
     *
     * @param cards  The cards to sync.
     * @param cityId The cityId to map to.
     * @param userId The userId to map to.
     */
    public void syncCards(@Nullable List<TransportationCard> cards, @Nullable String cityId, String userId) {
        // A null list does nothing. An empty list deletes every local card of that city and user,
        // because nothing on the server matches them.
        if (cards != null) {
            try {
                // Both sides are keyed by card number; local rows are limited to cityId and
                // userId.
                HashMap<String, TransportationCard> cardsLoc = listToMap((queryAllCard(cityId, userId)));
                HashMap<String, TransportationCard> cardsNet = listToMap(cards);

                for (Iterator<Map.Entry<String, TransportationCard>> netEntryItr = cardsNet.entrySet().iterator(); netEntryItr.hasNext(); ) {

                    Map.Entry<String, TransportationCard> entryNet = netEntryItr.next();
                    String cardNum = entryNet.getKey();
                    TransportationCard cardNet = entryNet.getValue();
                    TransportationCard cardLoc = cardsLoc.get(cardNum);
                    // A matched server card takes the local row id so the later save overwrites
                    // that row. Removing the match leaves only local-only cards in cardsLoc.
                    if (cardLoc != null) {
                        cardNet.setId(cardLoc.getId());
                        cardsLoc.remove(cardNum);
                    }
                }

                // Local cards the server no longer lists are deleted.
                for (Iterator<TransportationCard> itrLoc = cardsLoc.values().iterator(); itrLoc.hasNext(); ) {
                    delete(itrLoc.next());
                }

                // Saving follows insertOrReplace's rules, so a server card without a card number
                // or extra user id is not stored.
                for (Iterator<TransportationCard> itrNet = cardsNet.values().iterator(); itrNet.hasNext(); ) {
                    insertOrReplace(itrNet.next());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keyed by card number; when two cards share a number, the later one replaces the earlier one.
     */
    @NonNull
    private HashMap<String, TransportationCard> listToMap(List<TransportationCard> cards) {
        HashMap<String, TransportationCard> cardsMap = new HashMap<>();
        if (!GalbevioUtils.isEmpty(cards)) {
            for (Iterator<TransportationCard> itr = cards.iterator(); itr.hasNext(); ) {
                TransportationCard card = itr.next();
                cardsMap.put(card.getCardNumber(), card);
            }
        }
        return cardsMap;
    }


    /**
     *  sync the cards stored in an old format to server.
     */
    public void syncOldFormattedCards(final BootstrapService bootstrapService) {
        // Returns without work when no user is logged in.
        if (GalbevioLoginManager.getInstance().getLoggedUser() == null || GalbevioLoginManager.getInstance().getLoggedUser().getUsername() == null) {
            return;
        }
        final String userId = GalbevioLoginManager.getInstance().getLoggedUserName();
        if (userId == null) {
            Timber.e("User not login , can not syncOldFormattedCards. userId " + userId);
            return;
        }
        // Runs off the UI thread. It acts only if ownerless local cards exist, then fetches the
        // server list and stores it for this user across all cities. If the fetch fails, cardsNet
        // stays null and only the local cards are uploaded. The ownerless local rows are deleted
        // only when the upload reports STATUS_OK.
        final SafeAsyncTask task = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                Set<TransportationCard> cardsToUpload = null;
                List<TransportationCard> cardsLocal = queryUnSyncedCards();
                if (!GalbevioUtils.isEmpty(cardsLocal)) {
                    List<TransportationCard> cardsNet = null;
                    try {
                        SubmissionTransportationCardResponse response = bootstrapService.fetchTransportationCards();
                        syncCardsFromNet(response, null, userId);
                        cardsNet = response.getResult().getInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // useServer true keeps the server version of any card that also exists
                    // locally.
                    cardsToUpload = unique(cardsLocal, cardsNet, userId, true);
                    if (!GalbevioUtils.isEmpty(cardsToUpload)) {
                        SubmissionTransportationCardResponse response = bootstrapService.uploadTransportationCards(cardsToUpload);
                        if (response != null && response.getStatus() == GalbevioResponse.STATUS_OK) {
                            Timber.i("sync OldFormattedCards ok, remove old data");
                            for (TransportationCard card : cardsLocal) {
                                delete(card);
                            }
                        }
                    }
                }
                // Returns the set that was uploaded, or null when there were no ownerless cards.
                return cardsToUpload;
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
            }
        };
        task.execute();
    }

    /**
     * Uses getIsDefault; a null or empty list gives false.
     */
    public static boolean hasDefault(List<TransportationCard> mList) {
        if(mList!=null){
            for(TransportationCard card:mList){
                if(card.getIsDefault()){
                    return true;
                }
            }
        }
        return false;
    }
}
