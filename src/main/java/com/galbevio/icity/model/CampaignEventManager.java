/*
 * Fetches three kinds of campaign content from BootstrapService: launch events, bell events and
 * map annotations. It filters them by time window and image or location, caches images, and stores
 * launch and bell events with greenDAO so they can be read back for display. Each fetch runs its
 * service call inside a SafeAsyncTask, and bell fetching chains into displayEventBell, which
 * reloads the stored bells, decodes the cached image and opens a CampaignDialog. Shown bells are
 * recorded in the CampaignEventReadableEntity table, and both the fetch filter and the read-back
 * filter consult it, so a bell that has been shown is not offered again. Annotations are not
 * stored and go straight to CampaignOverlayManager.
 */
package com.galbevio.icity.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.CampaignEventReadableEntity;
import com.galbevio.icity.entity.CampaignEventReadableEntityDao;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.entity.EventBell;
import com.galbevio.icity.entity.EventBellDao;
import com.galbevio.icity.entity.EventBellResponse;
import com.galbevio.icity.entity.EventLaunch;
import com.galbevio.icity.entity.EventLaunchDao;
import com.galbevio.icity.entity.EventLaunchResponse;
import com.galbevio.icity.maputil.CampaignOverlayManager;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.view.CampaignDialog;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Campaign Event Manager
 */

public class CampaignEventManager {
    private static CampaignEventManager instance;
    public static String SHARED_PREFERENCES_NAME = "galbevio_campaign_readable";
    /**
     * Copied from GalbevioSettings once, when the class is initialised. When it is false,
     * isDateEnable returns false for everything, so every fetch and lookup filters all events out.
     */
    private static boolean isCampaignEventEnable = GalbevioSettings.CampaignEventEnable;

    /**
     * Lazily creates the single instance and injects bootstrapService into it right after
     * construction; an object built with the default constructor and not injected has a null
     * bootstrapService.
     */
    public static CampaignEventManager getInstance() {
        if (instance == null) {
            instance = new CampaignEventManager();
            BootstrapApplication.component().inject(instance);
        }
        return instance;
    }

    @Inject
    BootstrapService bootstrapService;

    /**
     * Drops launch events without an image or outside their time window, sorts the rest and keeps
     * only the first. Its image is downloaded through the imageUrlBuild456 URL and the entity is
     * stored with that local path. The task result is always null, so nothing is handed to a
     * caller.
     */
    public void fetchEventLaunch(final long cid, final double lat, final double lng, final int searchingRegionInMetre, final String identification) {
        SafeAsyncTask<EventLaunchResponse> task = new SafeAsyncTask<EventLaunchResponse>() {
            @Override
            public EventLaunchResponse call() throws Exception {
                EventLaunchResponse result = bootstrapService.requestEventLaunch(cid, lat, lng, searchingRegionInMetre, identification);
                if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
                    List<EventLaunch> eventLaunchList = result.getResult();
                    // 过滤时间，去除不可用内容等
                    Iterator<EventLaunch> iterator = eventLaunchList.iterator();
                    while (iterator.hasNext()) {
                        EventLaunch eventLaunch = iterator.next();
                        if (GalbevioUtils.isEmpty(eventLaunch.getImage()) || !isDateEnable(eventLaunch.getStart_time(), eventLaunch.getEnd_time())) {
                            iterator.remove();
                        }
                    }
                    if (!eventLaunchList.isEmpty()) {
                        // Natural ordering comes from EventLaunch.compareTo, so which event is
                        // kept is decided there.
                        Collections.sort(eventLaunchList);
                        EventLaunch e = eventLaunchList.get(0);
                        String imageUrl = e.getImage();
                        // Only the original URL is validated; the download uses the rewritten URL.
                        if (ValidationUtils.isUrl(imageUrl)) {
                            String filePath = CachedImageUtils.saveImageFile(GalbevioUtils.imageUrlBuild456(imageUrl));
                            e.setLocalImagePath(filePath);
                            // saveEventLaunch skips the insert when the returned path is empty per
                            // GalbevioUtils.isEmpty, so if saveImageFile yields no path nothing is
                            // stored.
                            saveEventLaunch(e);
                        }
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Upserts by primary key. An id of 0 or an empty local image path is ignored, so launch events
     * saved here always carry a local image path.
     */
    public void saveEventLaunch(EventLaunch eventLaunch) {
        if (eventLaunch != null && eventLaunch.getId() != 0 && !GalbevioUtils.isEmpty(eventLaunch.getLocalImagePath())) {
            Timber.i("saveEventLaunch " + eventLaunch.getLocalImagePath());
            EventLaunchDao eventLaunchDao =  GreenDaoManager.getInstance().getSession().getEventLaunchDao();
            eventLaunchDao.insertOrReplace(eventLaunch);
        }
    }

    /**
     * 从缓存中获取最新事件
     */
    public EventLaunch getEventLaunch() {
        EventLaunch eventLaunch = null;
        EventLaunchDao eventLaunchDao = GreenDaoManager.getInstance().getSession().getEventLaunchDao();
        // Descending id order means the valid event with the highest id is returned, not the first
        // by compareTo.
        List<EventLaunch> eventLaunchList = eventLaunchDao.queryBuilder().orderDesc(EventLaunchDao.Properties.Id).list();
        if (!GalbevioUtils.isEmpty(eventLaunchList)) {
            Iterator<EventLaunch> iterator = eventLaunchList.iterator();
            while (iterator.hasNext()) {
                EventLaunch event = iterator.next();
                // An event is dropped when its window is not current, or when repeatable is
                // exactly the string "false" and it has been read. Any other repeatable value,
                // including null, keeps read events eligible.
                if (!isDateEnable(event.getStart_time(), event.getEnd_time()) ||
                        ("false".equals(event.getRepeatable()) && event.getHasRead())) {
                    iterator.remove();
                }
            }
            if (!GalbevioUtils.isEmpty(eventLaunchList)) {
                eventLaunch = eventLaunchList.get(0);
                Timber.e("getEventLaunch " + eventLaunch.getLocalImagePath());
            }
        }
        return eventLaunch;
    }

    /**
     * 保存铃铛事件
     */
    public void saveEventBell(EventBell eventBell)  {
        // Unlike launch events, bells are stored with their remote image URL. Only bells with a
        // nonzero id and an image passing ValidationUtils.isUrl are written.
        if (eventBell != null && eventBell.getId() != 0 && ValidationUtils.isUrl(eventBell.getImage())) {
            EventBellDao eventBellDao = GreenDaoManager.getInstance().getSession().getEventBellDao();
            eventBellDao.insertOrReplace(eventBell);
        }
    }

    /**
     * Returns the stored bell with the highest id that is inside its window, not recorded as read,
     * and whose city string equals the id. For cityId 21, only bells whose getCity() is "21"
     * survive. Returns null when none qualify.
     */
    public EventBell getEventBell(long cityId) {
        EventBell event = null;
        EventBellDao eventBellDao = GreenDaoManager.getInstance().getSession().getEventBellDao();
        List<EventBell> eventBellList = eventBellDao.queryBuilder().orderDesc(EventBellDao.Properties.Id).list();
        String cityIdStr = String.valueOf(cityId);
        if (!GalbevioUtils.isEmpty(eventBellList)) {
            Iterator<EventBell> iterator = eventBellList.iterator();
            while (iterator.hasNext()) {
                EventBell eventBell = iterator.next();
                if (isDateEnable(eventBell.getStart_time(), eventBell.getEnd_time())
                        && !isCampaignEventRead(CampaignEventReadableEntity.CampaignEventType.BELL, eventBell.getId())
                        && cityIdStr.equals(eventBell.getCity())) {
                    continue;
                }
                iterator.remove();
            }
            if (!GalbevioUtils.isEmpty(eventBellList)) {
                event = eventBellList.get(0);
            }
        }
        return event;
    }

    /**
     * True only while now lies strictly between the two parsed times; at exactly the start or end
     * instant, after/before are false. Null bounds, the switch being off, or text that does not
     * parse in the pattern also give false. The formatter is created per call because
     * SimpleDateFormat is not thread-safe.
     */
    public static boolean isDateEnable(String start_time, String end_time) {
        if (!isCampaignEventEnable || start_time == null || end_time == null) {
            return false;
        }
        boolean result = false;

        String pattern="yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            Date start = format.parse(start_time);
            Date end = format.parse(end_time);
            Date now = new Date();
            if (now.after(start) && now.before(end) ) {
                result = true;
            }
        } catch (ParseException e) {
            result = false;
            e.printStackTrace();
            Timber.e(e, "date time is not valid " + start_time + "@" + end_time);
        }
        return result;
    }

    /**
     * Drops bells with a non-URL image, outside their window or already read, then stores the
     * first by EventBell's ordering and downloads its image. onSuccess always calls
     * displayEventBell, which picks from the database by highest id and matching city. The dialog
     * may therefore show a different stored bell than the one just fetched, or none.
     */
    public void fetchEventBell(final long cid, final double lat, final double lng, final int searchingRegionInMetre, final String identification, final HomePageActivity homePageActivity) {
        SafeAsyncTask<EventBell> task = new SafeAsyncTask<EventBell>() {
            EventBell event;
            String filePath;
            Bitmap bmp;

            @Override
            public EventBell call() throws Exception {
                EventBellResponse result = bootstrapService.requestEventBell(cid, lat, lng, searchingRegionInMetre, identification);
                if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
                    List<EventBell> eventBeLlList = result.getResult();
                    Iterator<EventBell> iterator = eventBeLlList.iterator();
                    while (iterator.hasNext()) {
                        EventBell eventBell = iterator.next();
                        if (!ValidationUtils.isUrl(eventBell.getImage())
                                || !isDateEnable(eventBell.getStart_time(), eventBell.getEnd_time())
                                || isCampaignEventRead(CampaignEventReadableEntity.CampaignEventType.BELL, eventBell.getId())) {
                            iterator.remove();
                        }
                    }
                    if (!eventBeLlList.isEmpty()) {
                        Collections.sort(eventBeLlList);
                        event = eventBeLlList.get(0);
                        String imageUrl = event.getImage();
                        // The returned path is not kept; displayEventBell later calls
                        // saveImageFile with the same raw URL to get the file it decodes.
                        saveEventBell(event);
                        CachedImageUtils.saveImageFile(imageUrl);
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(EventBell eventBell) throws Exception {
                // call returns null, so the task's event field is forwarded instead of the
                // argument.
                super.onSuccess(event);
                displayEventBell(cid, homePageActivity);
            }
        };
        task.execute();

    }

    /**
     * 显示铃铛弹窗
     */
    private void openEventBellDialog(Activity homePageActivity, EventBell eventBell, Bitmap bmp) {
        // Returns early on a missing bell, a non-positive id, an undecoded bitmap, or a destroyed
        // activity, so no dialog is attached to a finished activity.
        if (eventBell == null || eventBell.getId() <= 0 || bmp == null) {
            return ;
        }
        if (homePageActivity.isDestroyed()) {
            return ;
        }

        // The bell is marked read before the dialog shows, so later getEventBell and
        // fetchEventBell calls exclude it even if the dialog is dismissed at once.
        setCampaignEventRead(CampaignEventReadableEntity.CampaignEventType.BELL, eventBell.getId(), true, eventBell.getStart_time(), eventBell.getEnd_time());
        CampaignDialog dialog = new CampaignDialog(homePageActivity, eventBell, bmp);
        dialog.show();
    }

    /**
     * Keeps annotations that have a location and a current window, downloads their icons while
     * filtering, and hands the list to the overlay manager. The list is not stored. A missing or
     * empty response yields null, so nothing is drawn.
     */
    public void fetchEventAnnotation(final long cid, final double lat, final double lng, final double latd, final double lngd, final String identification, final HomePageActivity homePageActivity, final CampaignOverlayManager mCampaignOverlayManager) {
        SafeAsyncTask<List<EventAnnotation>> task = new SafeAsyncTask<List<EventAnnotation>>() {
            @Override
            public List<EventAnnotation> call() throws Exception {
                EventAnnotationResponse result = bootstrapService.requestEventAnnotation(cid, lat, lng, latd, lngd, identification);
                if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
                    List<EventAnnotation> eventAnnotationList = result.getResult();
                    Iterator<EventAnnotation> iterator = eventAnnotationList.iterator();
                    while (iterator.hasNext()) {
                        EventAnnotation eventAnnotation = iterator.next();
                        if (GalbevioUtils.isEmpty(eventAnnotation.getLocation()) || !isDateEnable(eventAnnotation.getStart_time(), eventAnnotation.getEnd_time())) {
                            iterator.remove();
                        } else {
                            // Icons are fetched inside call, before the list is returned, so
                            // drawing happens only after every kept annotation's downloads were
                            // attempted.
                            downloadAnnotationIcons(eventAnnotation);
                        }
                    }
                    return eventAnnotationList;
                }
                return null;
            }

            @Override
            protected void onSuccess(List<EventAnnotation> eventAnnotations) throws Exception {
                super.onSuccess(eventAnnotations);
                // The list can be empty after filtering even though the response had entries;
                // drawOverlays is skipped then.
                if (!GalbevioUtils.isEmpty(eventAnnotations)) {
                    mCampaignOverlayManager.drawOverlays(eventAnnotations);
                }
            }
        };
        task.execute();
    }

    /**
     * Acts only when the icon list has exactly two URLs. Index 0 is the dot icon and index 1 the
     * detail icon; each is rewritten by imageUrlBuild2x3x and downloaded. A path is set only when
     * saveImageFile returns non-null, and lists of any other size are ignored.
     */
    public static void downloadAnnotationIcons(EventAnnotation eventAnnotation) {
        List<String> imageUrlList = eventAnnotation.getIcon();
        if (!GalbevioUtils.isEmpty(imageUrlList) && imageUrlList.size() == 2) {
            Timber.e("down load event image");
            String dotImageUrl = imageUrlList.get(0);
            dotImageUrl = GalbevioUtils.imageUrlBuild2x3x(dotImageUrl);
            Timber.e("down load event image dotIconUrl" + dotImageUrl);
            String filePath = CachedImageUtils.saveImageFile(dotImageUrl);
            if (filePath != null) {
                eventAnnotation.setDotFilePath(filePath);
            }
            String detailImageUrl = imageUrlList.get(1);
            detailImageUrl = GalbevioUtils.imageUrlBuild2x3x(detailImageUrl);
            Timber.e("down load event image detailIconUrl" + detailImageUrl);
            filePath = CachedImageUtils.saveImageFile(detailImageUrl);
            if (filePath != null) {
                eventAnnotation.setDetailFilePath(filePath);
            }
        }
    }

    /**
     * Set the campaign event as read
     */
    private void setCampaignEventRead(CampaignEventReadableEntity.CampaignEventType type, long eventId, boolean isread, String startTime, String endTime) {
        // Upserts one row per type and eventId. When a row exists, its sqlite id is copied onto
        // the new entity so insertOrReplace overwrites it instead of adding a duplicate; only the
        // first match is reused.
        CampaignEventReadableEntity entity = new CampaignEventReadableEntity(type, eventId, isread, startTime, endTime);
        CampaignEventReadableEntityDao dao = GreenDaoManager.getInstance().getSession().getCampaignEventReadableEntityDao();
        List<CampaignEventReadableEntity> existData = dao.queryBuilder().where(CampaignEventReadableEntityDao.Properties.Type.eq(type)).
                where(CampaignEventReadableEntityDao.Properties.EventId.eq(eventId)).list();
        if (GalbevioUtils.isEmpty(existData)) {
            dao.insertOrReplace(entity);
        } else {
            entity.setSqliteId(existData.get(0).getSqliteId());
            dao.insertOrReplace(entity);
        }
    }

    private boolean isCampaignEventRead(CampaignEventReadableEntity.CampaignEventType type, long eventId) {
        CampaignEventReadableEntityDao dao = GreenDaoManager.getInstance().getSession().getCampaignEventReadableEntityDao();
        // Any row for the pair counts as read; the stored isread flag is not checked.
        long count = dao.queryBuilder().where(CampaignEventReadableEntityDao.Properties.EventId.eq(eventId)).where(CampaignEventReadableEntityDao.Properties.Type.eq(type)).count();
        return count > 0;
    }

    /**
     * Loads the eligible stored bell for the city and decodes its cached image into the task's bmp
     * field inside call. onSuccess opens the dialog only if the activity is alive and both the
     * bell and the bitmap exist. A file BitmapFactory cannot decode leaves bmp null, so no dialog
     * appears.
     */
    public void displayEventBell(final long cityId, final HomePageActivity activity) {
        SafeAsyncTask<EventBell> task = new SafeAsyncTask<EventBell>() {
            public Bitmap bmp;
            @Override
            public EventBell call() throws Exception {
                EventBell event = getEventBell(cityId);
                if (event != null) {
                    String filePath = CachedImageUtils.saveImageFile(event.getImage());
                    bmp = BitmapFactory.decodeFile(filePath);
                }
                return event;
            }

            @Override
            protected void onSuccess(EventBell eventBell) throws Exception {
                super.onSuccess(eventBell);
                if (activity != null && !activity.isDestroyed() &&eventBell != null && bmp != null) {
                    openEventBellDialog(activity, eventBell, bmp);
                }
            }
        };
        task.execute();
    }
}
