/*
 * Keeps two kinds of favourites. Collected transit lines are stored as JSON strings in a private
 * SharedPreferences file, keyed by each line's unique key. Favourite positions are stored as
 * greenDAO FavouritePositionPOI rows. The constructor wipes the preferences file whenever its
 * stored version integer differs from the current one, and that integer lives in the same file as
 * the lines. Positions are packed with compressExtra on write and unpacked with extractExtra on
 * read. HOME and WORK positions are replaced rather than accumulated, while other positions are
 * matched with equals and updated in place.
 */
package com.galbevio.icity.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.FavouriteLine;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.FavouritePositionPOIDao;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Collecting the Line user liked
 */

public class FavouriteManager {
    private static FavouriteManager instance;
    public static String SHARED_PREFERENCES_NAME = "galbevio_favourite";
    public static final String SHARED_PREFERENCES_VERSION_NAME = "VERSION";
    public static final int SHARED_PREFERENCES_VERSION = 1;

    public FavouriteManager() {
        // A missing version key reads as 0. So on first run the file is cleared and version 1
        // written; a stored 0 against 1 clears all saved lines.
        int lastVer = getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(SHARED_PREFERENCES_VERSION_NAME, 0);
        if (lastVer != SHARED_PREFERENCES_VERSION) {
            Timber.i("FavouriteManager last version is " + lastVer + ", new version is " + SHARED_PREFERENCES_VERSION + ", should do cleanup and update");
            getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
            getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(SHARED_PREFERENCES_VERSION_NAME, SHARED_PREFERENCES_VERSION).commit();
        }
    }

    public synchronized static FavouriteManager getInstance() {
        if (instance == null) {
            instance = new FavouriteManager();
        }
        return instance;
    }

    public void collectLine(ConnectingLine line, long currentCityId) {
        if (line.getStation() != null) {
            line.setCurrentStationName(line.getStation().getName());
        }
        FavouriteLine favouriteLine = FavouriteLine.clonefrom(line, String.valueOf(currentCityId));
        if (favouriteLine != null) {

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            String jsonStr = gson.toJson(favouriteLine);

            String key = line.getUniqueKey();
            getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, jsonStr)
                    .commit();
        }
    }

    public void uncollectLine(ConnectingLine line) {
        if (line != null) {
            String key = line.getUniqueKey();
            getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .remove(key)
                    .commit();
        }
    }

    public boolean isTheLineCollected(ConnectingLine line) {
        boolean result = false;
        // A line without a station always reports false, even if an entry exists under its key;
        // any stored string counts as collected.
        if (line != null && line.getStation() != null) {
            String key = line.getUniqueKey();
            try {
                String value = getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
                result = value != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Never returns null. Every string entry is parsed with a plain Gson, and only lines whose
     * city id string matches are kept. The integer version entry is skipped by the instanceof
     * check, and the order follows the map, which is not defined.
     */
    @NonNull
    public List<ConnectingLine> getAllCollectedLines(long currentCityId) {
        Map<String, ?> mapAll = getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
        List<ConnectingLine> collectedLine = new ArrayList<ConnectingLine>();
        if (mapAll != null) {
            Gson gson = new Gson();
            Iterator itr = mapAll.keySet().iterator();
            while (itr != null && itr.hasNext()) {
                String key = (String) itr.next();
                Object object = mapAll.get(key);
                if (object instanceof String) {
                    FavouriteLine line = gson.fromJson((String)object, FavouriteLine.class);
                    if (line != null && String.valueOf(currentCityId).equals(line.getCityId())) {
                        collectedLine.add(line);
                    }
                }
            }

        }
        return collectedLine;
    }

    private Context getContext() {
        return BootstrapApplication.getInstance();
    }

    public void deleteAllOfHomeOrWork(FavouritePositionPOI.FavouritePOIType poiType) {
        // Deletes every row of the given type in one transaction; null and types other than HOME
        // and WORK are ignored.
        if (poiType != null && (poiType == FavouritePositionPOI.FavouritePOIType.HOME || poiType == FavouritePositionPOI.FavouritePOIType.WORK)) {
            List<FavouritePositionPOI> delePoiList = GreenDaoManager.getInstance().getSession()
                    .getFavouritePositionPOIDao().queryBuilder()
                    .where(FavouritePositionPOIDao.Properties.PoiType.eq(poiType))
                    .list();
            if (!GalbevioUtils.isEmpty(delePoiList)) {
                GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao().deleteInTx(delePoiList);
            }
        }
    }

    public void collectPOI(FavouritePositionPOI poi) {
        // Double.MIN_VALUE serves as the unset marker for coordinates. Such a POI, or one without
        // a city id, is only logged and not stored.
        if (poi.getLatitude() == Double.MIN_VALUE
                || poi.getLongitude() == Double.MIN_VALUE ||
                poi.getExtraCityId() == null) {
            Timber.e("extraCityId is empty or location is empty");
        } else {
            if (poi.getPoiType() == FavouritePositionPOI.FavouritePOIType.HOME
                    || poi.getPoiType() == FavouritePositionPOI.FavouritePOIType.WORK) {
                // Delete-then-insert leaves exactly one row of this type after the call.
                deleteAllOfHomeOrWork(poi.getPoiType());
                saveFavouritePOI(poi);
            } else {
                if (poi.getPoiType() == null) {
                    Timber.e("PoiType is null, set as common");
                    poi.setPoiType(FavouritePositionPOI.FavouritePOIType.COMMON);
                }
                // Loading all POIs also deletes stored rows that lack an extra city id.
                List<FavouritePositionPOI> allPois = getAllCollectedPOIs();
                Iterator<FavouritePositionPOI> itr = allPois.iterator();
                FavouritePositionPOI tmp;
                boolean isUpdate = false;
                while (itr.hasNext()) {
                    tmp = itr.next();
                    // Matching relies on FavouritePositionPOI.equals. The existing row id is
                    // copied so update targets that row, and only the first match is updated.
                    if (tmp.equals(poi)) {
                        isUpdate = true;
                        poi.setId(tmp.getId());
                        updateFavouritePOI(poi);
                        break;
                    }
                }
                if (!isUpdate) {
                    saveFavouritePOI(poi);
                }
            }
        }
    }

    private void updateFavouritePOI(FavouritePositionPOI poi) {
        if (poi.getId() == null) {
            Timber.e("poi id is empty, cancel update");
        } else {
            // Extra data is packed before both update and insert so the stored columns carry it;
            // reads unpack it with extractExtra.
            poi.compressExtra();
            GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao().update(poi);
            Timber.d("update FavouritePositionPOI OK, id is " + poi.getId());
        }

    }

    private void saveFavouritePOI(FavouritePositionPOI poi) {
        poi.compressExtra();
        long newId = GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao().insert(poi);
        Timber.d("insert FavouritePositionPOI OK, new id is " + newId);
    }

    public void uncollectPOI(FavouritePositionPOI favouritePositionPOI) {
        GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao().delete(favouritePositionPOI);
    }

    /**
     * 获取所有收藏的POI
     */
    public List<FavouritePositionPOI> getAllCollectedPOIs() {
        FavouritePositionPOIDao dao = GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao();
        List<FavouritePositionPOI> result = dao.queryBuilder().list();
        if (result != null || !result.isEmpty()) {
            Iterator<FavouritePositionPOI> itr = result.iterator();
            while (itr.hasNext()) {
                FavouritePositionPOI poi = itr.next();
                // Each row is unpacked, and any row whose city id is still null afterwards is
                // deleted from the database and dropped from the list, so this read also cleans
                // the table.
                poi.extractExtra();
                if (poi.getExtraCityId() == null) {
                    Timber.e("poi is invalid , to remove " + new Gson().toJson(poi));
                    dao.delete(poi);
                    itr.remove();
                }
            }
        }

        return result;
    }

    public List<FavouritePositionPOI> getAllCollectedPOIs(long currentCityId) {
        String currentCityIdStr = String.valueOf(currentCityId);
        List<FavouritePositionPOI> result = getAllCollectedPOIs();
        FavouritePositionPOIDao dao = GreenDaoManager.getInstance().getSession().getFavouritePositionPOIDao();
        if (result != null || !result.isEmpty()) {
            Iterator<FavouritePositionPOI> itr = result.iterator();
            while (itr.hasNext()) {
                FavouritePositionPOI poi = itr.next();
                // HOME and WORK entries are returned for every city; other types only when their
                // extra city id string equals currentCityId.
                if (poi.getPoiType() == FavouritePositionPOI.FavouritePOIType.HOME || poi.getPoiType() == FavouritePositionPOI.FavouritePOIType.WORK) {
                    continue;
                }
                if (!currentCityIdStr.equals(poi.getExtraCityId())) {
                    itr.remove();
                }
            }
        }
        return result;
    }
}
