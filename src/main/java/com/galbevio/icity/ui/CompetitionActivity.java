/*
 * Runs one team's play through a competition on the map. onCreate reads the competition and team
 * ids, binds the map views, starts location updates and calls startCompetition. The start status
 * decides whether hints and places are fetched, the result screen opens, or the screen closes.
 * Places are fetched again after each map move. The upload dialog calls back into
 * onStartScanQRCode, onStartUploadImage and onStartViewImage, and onActivityResult routes each
 * result by request code to completeCompetition or onImageReady. The completion status then moves
 * on to the next level or the result screen. scanningPlace, imageUploadDialog, lastImageFile and
 * wrapper carry state between these calls.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.core.ImageUtils;
import com.galbevio.icity.entity.CompetitionCompleteResponse;
import com.galbevio.icity.entity.CompetitionHintsResponse;
import com.galbevio.icity.entity.CompetitionPlaceResponse;
import com.galbevio.icity.entity.CompetitionPlaceResult;
import com.galbevio.icity.entity.CompetitionStartResp;
import com.galbevio.icity.maputil.CompetitionActivityOverlayManager;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.GalbevioUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.TypedFileUtils;
import com.galbevio.icity.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import timber.log.Timber;

/**
 * The competition itself: starts it for the team, shows the level's hints and places on the map,
 * and completes a place with the code the QR scanner reads. A place's popup opens its dialog with
 * two photo slots and the scan button.
 */
public class CompetitionActivity extends MapActivity {
    /**
     * The scanner uses a single code, so a scan result is told apart from the image results.
     */
    private static final int REQUEST_FOR_SCAN_QR_CODE = 3001;
    /**
     * Upload requests add the photo slot index (0 or 1) to this base, giving 3010 and 3011, so
     * onActivityResult can recover the slot by subtraction.
     */
    private static final int REQUEST_FOR_UPLOAD_IMAGE = 3010;
    /**
     * Viewer requests use the same scheme, giving 3020 and 3021. These never collide with the
     * upload codes.
     */
    private static final int REQUEST_FOR_VIEW_IMAGE = 3020;

    /**
     * The current level's hints and its start time in epoch ms, as the hint dialog reads them.
     */
    public static class CompetitionWrapper {
        CompetitionHintsResponse.CompetitionHintsResult response;
        /**
         * Filled by parseTime, so it holds the current time whenever the server's start time is
         * missing or cannot be parsed.
         */
        long startTime;
    }

    /**
     * The same instance is updated in place by fetchHints and passed to every hint dialog, so a
     * dialog always reads the latest hints that arrived.
     */
    private final CompetitionWrapper wrapper = new CompetitionWrapper();
    private String competitionId;
    private String teamId;
    private View loadingProgress;
    private CompetitionActivityOverlayManager overlayManager;
    private CompetitionImageUploadDialog imageUploadDialog;
    /**
     * Set just before the scanner is launched and read when its result returns, because the scan
     * result carries only the code and not the place.
     */
    private CompetitionPlaceResult scanningPlace;
    /**
     * The camera output file for the pending upload. A camera result returns no data, so the path
     * must be taken from here.
     */
    private Uri lastImageFile;
    /**
     * Stays null until the first location fix. The relocate button and the first-fix centring both
     * depend on that.
     */
    private BDLocation mMyLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        competitionId = getIntent().getStringExtra(EventCompetitionActivity.COMPETITION_ID_TAG);
        teamId = getIntent().getStringExtra(EventCompetitionActivity.TEAM_ID_TAG);
        // Every server call needs both ids, so without either one the screen closes before any
        // layout or map is set up.
        if (competitionId == null || teamId == null) {
            Timber.e("No competition id or team id, finish()");
            finish();
            return;
        }
        setContentView(R.layout.competition_activity);
        ((TextView) findViewById(R.id.navigation_title)).setText(R.string.galbevio_competition);
        loadingProgress = findViewById(R.id.loading_progressbar);
        View mapContainer = findViewById(R.id.baidumap_bundle);
        // The map views sit inside the included map bundle, so they are looked up from its
        // container rather than from the activity.
        mMapView = (MapView) mapContainer.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMarkPin = (ImageView) mapContainer.findViewById(R.id.marker_pin);
        relocateImage = (ImageView) mapContainer.findViewById(R.id.relocate_iv);
        favouriteImage = (ImageView) mapContainer.findViewById(R.id.favourite_iv);
        // Location updates use the competition scan span from the settings, not a per-screen
        // value.
        initLocationClient(GalbevioSettings.COMPETITION_SCAN_SPAN);
        setupBaiduMap();
        overlayManager = new CompetitionActivityOverlayManager(mMapView, this);
        relocateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first fix, a tap on the relocate button does nothing.
                if (mMyLastLocation != null) {
                    centerLocation(new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude()));
                }
            }
        });
        findViewById(R.id.competition_hint_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHints();
            }
        });
        // toolbar is null unless the layout contains one, because GalbevioActivity.setContentView
        // only finds it when present.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_fallback_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        startCompetition();
    }

    /**
     * This screen does no work on the inherited scheduler tick; places are refreshed on map moves
     * instead.
     */
    @Override
    protected void onSchedulerFired() {
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);
        if (location != null) {
            // The map follows the player's first fix.
            if (mMyLastLocation == null) {
                centerLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            // The fix is stored only after the null check above, so the map centres on the first
            // fix alone and later fixes do not pull it back.
            mMyLastLocation = location;
        }
    }

    private void startCompetition() {
        new SafeAsyncTask<CompetitionStartResp>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Shows the spinner before the request. onFinally hides it again after either a
                // success or an exception.
                ViewUtils.setGone(loadingProgress, false);
            }

            @Override
            public CompetitionStartResp call() throws Exception {
                return bootstrapService.startCompetition(competitionId, teamId);
            }

            @Override
            protected void onSuccess(CompetitionStartResp resp) throws Exception {
                super.onSuccess(resp);
                // A null response becomes -1 and goes through the same comparisons as a server
                // code; when nothing matches, it ends in the generic error branch that closes the
                // screen.
                int status = resp == null ? -1 : resp.getStatus();
                // The static codes are not final, so they are compared rather than switched on.
                if (status == CompetitionStartResp.STATUS_START || status == CompetitionStartResp.STATUS_STARTED) {
                    // Passing true opens the hint dialog as soon as the hints arrive.
                    fetchHints(true);
                    fetchPlaces();
                    // The server answers places inside a box, so they are asked for again wherever
                    // the map is moved.
                    mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus) {
                        }

                        @Override
                        public void onMapStatusChange(MapStatus mapStatus) {
                        }

                        @Override
                        public void onMapStatusChangeFinish(MapStatus mapStatus) {
                            fetchPlaces();
                        }
                    });
                } else if (status == CompetitionStartResp.STATUS_FINISHED) {
                    Toaster.showShort(CompetitionActivity.this, R.string.the_competition_is_finish);
                    // showResult also finishes this activity, so the player goes straight to the
                    // result screen.
                    showResult();
                } else {
                    // A game that has not started and a team that was not found each get their own
                    // message; any other status gets the generic one. Every one of these cases
                    // closes the screen.
                    Toaster.showShort(CompetitionActivity.this, status == CompetitionStartResp.STATUS_GAME_NOT_START ? R.string.competition_not_started
                            : status == CompetitionStartResp.STATUS_TEAM_NOT_FOUND ? R.string.competition_team_not_found : R.string.error_occur_plz_try_again);
                    finish();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Toaster.showShort(CompetitionActivity.this, R.string.error_occur_plz_try_again);
                // Unlike a failed completion, a failed start closes the screen, because nothing on
                // the map can be used without a started game.
                finish();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                ViewUtils.setGone(loadingProgress, true);
            }
        }.execute();
    }

    private void fetchHints(final boolean show) {
        new SafeAsyncTask<CompetitionHintsResponse.CompetitionHintsResult>() {
            @Override
            public CompetitionHintsResponse.CompetitionHintsResult call() throws Exception {
                CompetitionHintsResponse resp = bootstrapService.requestCompetitionHints(competitionId, teamId);
                // A null response becomes a null result, which onSuccess ignores, so the previous
                // hints stay in wrapper.
                return resp == null ? null : resp.getResult();
            }

            @Override
            protected void onSuccess(CompetitionHintsResponse.CompetitionHintsResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    // Both wrapper fields are replaced together and only when a result arrived, so
                    // the hints and the start time always belong to the same level.
                    wrapper.response = result;
                    wrapper.startTime = parseTime(result.getStart_time());
                    // After a cleared level this is false, so the new hints are stored silently
                    // and shown only when the hint button is tapped.
                    if (show) {
                        showHints();
                    }
                }
            }
        }.execute();
    }

    /**
     * The level's start time ("yyyy-MM-dd HH:mm:ss", local time); now when it is missing or bad.
     */
    private long parseTime(String time) {
        try {
            // The pattern uses the device's default locale and time zone. A null, blank or
            // differently formatted string makes parse throw, and the catch below then returns the
            // current time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            Timber.e("bad start time " + time);
            return System.currentTimeMillis();
        }
    }

    private void showHints() {
        // Before any hints have arrived, the hint button does nothing.
        if (wrapper.response != null) {
            new CompetitionHintDialog(this, wrapper).show();
        }
    }

    /**
     * Places reached so far and the next one, inside the visible map around its centre (sent as
     * the latitude and longitude half-spans); the last one carries the popup.
     */
    private void fetchPlaces() {
        // When the map cannot give its centre point, no request is made.
        final LatLng center = getCenterPointOfMap();
        if (center == null) {
            return;
        }
        MapStatus mapStatus = mBaiduMap.getMapStatus();
        // The half-span comes from the visible bounds. For example, a northeast latitude of 31.30
        // and a southwest latitude of 31.20 give latD = 0.05. Without a map status or bounds, 0 is
        // sent.
        final double latD = mapStatus == null || mapStatus.bound == null ? 0 : Math.abs(mapStatus.bound.northeast.latitude - mapStatus.bound.southwest.latitude) / 2;
        final double lngD = mapStatus == null || mapStatus.bound == null ? 0 : Math.abs(mapStatus.bound.northeast.longitude - mapStatus.bound.southwest.longitude) / 2;
        new SafeAsyncTask<List<CompetitionPlaceResult>>() {
            @Override
            public List<CompetitionPlaceResult> call() throws Exception {
                CompetitionPlaceResponse resp = bootstrapService.competitionPlaces(competitionId, teamId, center.latitude, center.longitude, latD, lngD);
                List<CompetitionPlaceResult> places = resp == null ? null : resp.getResult();
                if (places != null) {
                    // Each place icon is downloaded and saved inside call(), before onSuccess
                    // runs, so the overlays are drawn from a local file path instead of a URL.
                    for (CompetitionPlaceResult place : places) {
                        if (!GalbevioUtils.isEmpty(place.getIcon())) {
                            place.setIconFilePath(CachedImageUtils.saveImageFile(GalbevioUtils.imageUrlBuild2x3x(place.getIcon())));
                        }
                    }
                }
                return places;
            }

            @Override
            protected void onSuccess(List<CompetitionPlaceResult> places) throws Exception {
                super.onSuccess(places);
                // A null or empty list leaves the overlays already on the map unchanged.
                if (!GalbevioUtils.isEmpty(places)) {
                    overlayManager.drawOverlays(places);
                }
            }
        }.execute();
    }

    public void onPlaceAnnotationClick(CompetitionPlaceResult place) {
        if (place != null) {
            // Each tap replaces the stored dialog, so later image results and the level-clear
            // dismiss act only on the most recently opened dialog.
            imageUploadDialog = new CompetitionImageUploadDialog(this, place);
            imageUploadDialog.show();
        }
    }

    public void onStartScanQRCode(CompetitionPlaceResult place) {
        scanningPlace = place;
        startActivityForResult(new Intent(this, SimpleQRScannerActivity.class), REQUEST_FOR_SCAN_QR_CODE);
    }

    public void onStartUploadImage(int index) {
        // Every upload overwrites the same field, so only the latest launched capture can be
        // resolved. For example, index 1 launches with code 3011.
        lastImageFile = ImageUtils.getOutputMediaFileUri(2123);
        startActivityForResult(ImageUtils.getImagePickIntent(this, lastImageFile), REQUEST_FOR_UPLOAD_IMAGE + index);
    }

    public void onStartViewImage(int index, String imagePath) {
        // The viewer receives the current path. If it returns a path, onActivityResult puts that
        // path back into the same slot.
        startActivityForResult(new Intent(this, ImageViewerActivity.class)
                .putExtra(ImageViewerActivity.IMAGE_FILE_PATH_TAG, imagePath), REQUEST_FOR_VIEW_IMAGE + index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped, so a cancelled scan never reaches completeCompetition.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_FOR_SCAN_QR_CODE && data != null) {
            completeCompetition(data.getStringExtra(SimpleQRScannerActivity.SCAN_RESULT_TAG));
        } else if (requestCode == REQUEST_FOR_UPLOAD_IMAGE || requestCode == REQUEST_FOR_UPLOAD_IMAGE + 1) {
            // A camera result has no data: the photo is in the file chosen before the launch.
            String path = data == null || data.getData() == null
                    ? (lastImageFile == null ? null : lastImageFile.getPath())
                    : TypedFileUtils.getPath(this, data.getData());
            // The picker's content Uri is turned into a file path; otherwise the camera file is
            // used. The slot is the offset from the base, for example 3011 − 3010 = 1.
            onImageReady(requestCode - REQUEST_FOR_UPLOAD_IMAGE, path);
        } else if ((requestCode == REQUEST_FOR_VIEW_IMAGE || requestCode == REQUEST_FOR_VIEW_IMAGE + 1) && data != null) {
            // The viewer's returned path is handled like a new upload for the same slot, for
            // example 3020 gives slot 0.
            onImageReady(requestCode - REQUEST_FOR_VIEW_IMAGE, data.getStringExtra(ImageViewerActivity.IMAGE_FILE_PATH_TAG));
        }
    }

    private void onImageReady(int index, String imagePath) {
        if (imagePath != null && imageUploadDialog != null) {
            // The whole file is decoded into a bitmap for the slot. A path that arrives while no
            // dialog exists is dropped.
            imageUploadDialog.onFinishUploadImage(index, BitmapFactory.decodeFile(imagePath), imagePath);
        }
    }

    private void completeCompetition(final String code) {
        // The place is copied before the request starts, so the success branch shows the QR dialog
        // for the place that was actually scanned, even if another scan starts in the meantime.
        final CompetitionPlaceResult place = scanningPlace;
        // An empty code, or a scan with no remembered place, sends no request.
        if (GalbevioUtils.isEmpty(code) || place == null) {
            return;
        }
        new SafeAsyncTask<CompetitionCompleteResponse>() {
            @Override
            public CompetitionCompleteResponse call() throws Exception {
                // Only the code identifies what was completed; the place itself is not sent to the
                // server.
                return bootstrapService.completeCompetition(competitionId, teamId, code);
            }

            @Override
            protected void onSuccess(CompetitionCompleteResponse resp) throws Exception {
                super.onSuccess(resp);
                int status = resp == null ? -1 : resp.getStatus();
                if (status == CompetitionCompleteResponse.STATUS_CUR_CLEAR) {
                    // The level is cleared: the place's hints are shown again and the next
                    // level's hints and places are fetched.
                    Toaster.showShort(CompetitionActivity.this, R.string.competition_level_clear);
                    if (imageUploadDialog != null) {
                        imageUploadDialog.dismiss();
                    }
                    // The cleared level's overlays are handled before the next fetch, which then
                    // draws the new level's places.
                    overlayManager.missionClear();
                    new CompetitionQRDialog(CompetitionActivity.this, place).show();
                    fetchHints(false);
                    fetchPlaces();
                } else if (status == CompetitionCompleteResponse.STATUS_ALL_CLEAR) {
                    Toaster.showShort(CompetitionActivity.this, R.string.the_competition_is_finish);
                    showResult();
                } else if (status == CompetitionCompleteResponse.STATUS_WAIT_OTHER_BUDDY) {
                    Toaster.showShort(CompetitionActivity.this, R.string.competition_wait_other_buddy);
                } else if (status == CompetitionCompleteResponse.STATUS_CODE_STRING_ERROR) {
                    Toaster.showShort(CompetitionActivity.this, R.string.competition_code_string_error);
                } else {
                    Toaster.showShort(CompetitionActivity.this, R.string.error_occur_plz_try_again);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failed completion keeps the screen open, so the player can retry the scan.
                Toaster.showShort(CompetitionActivity.this, R.string.error_occur_plz_try_again);
            }
        }.execute();
    }

    private void showResult() {
        // The result screen gets the same two ids. finish() follows so that Back does not return
        // to a finished game.
        startActivity(new Intent(this, CompetitionResultActivity.class)
                .putExtra(EventCompetitionActivity.COMPETITION_ID_TAG, competitionId)
                .putExtra(EventCompetitionActivity.TEAM_ID_TAG, teamId));
        finish();
    }
}
