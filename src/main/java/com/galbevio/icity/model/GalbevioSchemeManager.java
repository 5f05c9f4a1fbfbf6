package com.galbevio.icity.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.support.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.ui.EventCompetitionActivity;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.ui.WebviewActivity;
import com.galbevio.icity.ui.GalbevioActivity;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import timber.log.Timber;

public class GalbevioSchemeManager {
    public static final String HEZAI_SCHEME_WITH_TRAILING = "hezai://";
    public static final String HEZAI_SCHEME = "hezai";
    public static final boolean COMPETITION_ENABLE = true;

    private static GalbevioSchemeManager instance;

    public static synchronized GalbevioSchemeManager getInstance() {
        if (instance == null) {
            instance = new GalbevioSchemeManager();
        }
        return instance;
    }

    public static void main(String[] args) {
        String urlStr = "http://test03.example/system/app_h5#!/merchant/claim/8016b9a35acf050d33c5520037f9c244";

        Uri uri1 = Uri.parse(urlStr);
        uri1.getPath();


    }

    /**
     * @param ctx
     * @param content
     * @return false if the content is empty or there is no activity, true otherwise
     */
    public boolean routeOutlet(GalbevioActivity ctx, String content) {
        boolean hit = false;
        if (!GalbevioUtils.isEmpty(content) && ctx != null) {
            hit = true;
            // Any exception thrown while routing is caught and printed, and hit stays true.
            try {
                if (content.length() > HEZAI_SCHEME_WITH_TRAILING.length()
                        && HEZAI_SCHEME_WITH_TRAILING.equals(content.substring(0, HEZAI_SCHEME_WITH_TRAILING.length()))) {
                    Timber.e(content + " hit hezai scheme!");

                    //cut the prefix of the scheme
                    String schemeInfo = content.substring(HEZAI_SCHEME_WITH_TRAILING.length());
                    // Scheme info with no "?", or with an action other than jump and view, does
                    // nothing, yet the method still returns true.
                    if (schemeInfo.contains("?")) {
                        // Only the text between the first and second "?" is kept: "view?type=a?x"
                        // gives action "view" and args "type=a".
                        String[] actions = schemeInfo.split("\\?");
                        String action = actions[0];
                        String args = actions[1];

                        if ("jump".equals(action)) {
                            routeJumpOutlet(ctx, args);

                        } else if ("view".equals(action)) {
                            routeViewOutlet(ctx, args);
                        }

                    }
                } else if (ValidationUtils.isUrl(content) && ctx != null) {
                    Intent i = new Intent(ctx, WebviewActivity.class);
                    i.putExtra("URL_FLAG", content);
                    ctx.startActivity(i);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return hit;
    }

    /**
     * hezai://action?%action-specific-params%
     * 经纬度的加载 如在地图上，确定现在的定位信息：
     * hezai://jump?latitude=$latitude&longitude=$longitude&zoom=$zoom
     * <p/>
     * hezai://jump?latitude=31.233181&longitude=121.454679&zoom=18
     *
     * @param ctx
     * @param args
     */
    private void routeJumpOutlet(GalbevioActivity ctx, String args) {
        // The zoom argument is not read; HomePageActivity recentres at
        // MapActivity.DETAILED_ZOOM_LEVEL_THRESHOLD. Both coordinates must pass
        // ValidationUtils.isDouble or nothing happens.
        HashMap<String, String> params = parseArguments(args);
        String latitude = params.get("latitude");
        String longtutide = params.get("longitude");
        if (ValidationUtils.isDouble(latitude) && ValidationUtils.isDouble(longtutide)) {
            if (ctx instanceof HomePageActivity) {
                HomePageActivity homePageActivity = (HomePageActivity) ctx;
                LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longtutide));
                homePageActivity.centerLocation(latLng, MapActivity.DETAILED_ZOOM_LEVEL_THRESHOLD);
            } else {
                Timber.e("jump outlet is not support in the activities other than the Homepage");
            }

        }
    }

    /**
     * look competition activity scheme：
     * hezai://view?type=competition&auth=true&id=001 #竞赛信息页面
     *
     * @param ctx
     * @param rawArgStr
     */
    private void routeViewOutlet(GalbevioActivity ctx, String rawArgStr) {
        HashMap<String, String> params = parseArguments(rawArgStr);
        String type = params.get("type");
        String auth = params.get("auth");
        String competitionId = params.get("id");

        // A missing or empty type, auth or id makes the call do nothing, without logging.
        if (!GalbevioUtils.isEmpty(type) && !GalbevioUtils.isEmpty(auth) && !GalbevioUtils.isEmpty(competitionId)) {
            if ("competition".equals(type)) {
                String errMsg;
                String endTime = params.get("end_time");
                // end_time is optional; without it the competition opens at once.
                if (endTime != null) {
                    try {
                        // Decoding turns a %20 or + between date and time into the space the date
                        // pattern expects; if decoding throws, the raw value is checked instead.
                        endTime = URLDecoder.decode(endTime, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // An unparseable end_time also counts as finished, since timeValid returns
                    // false; the message is shown both as a toast and as a dialog, and no page
                    // opens.
                    if (!timeValid(endTime)) {
                        errMsg = ctx.getString(R.string.the_competition_is_finish);
                        Toaster.showShort(ctx, errMsg);
                        new AlertDialog.Builder(ctx).setMessage(errMsg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    }
                }
                // id and auth are passed unchanged as the COMPETITION_ID and auth extras.
                ctx.startActivity(new Intent(ctx, EventCompetitionActivity.class)
                        .putExtra("COMPETITION_ID", competitionId)
                        .putExtra("auth", auth));

            } else {
                Timber.e("only [competition] support, give something like hezai://view?type=competition&auth=true&id=001.Args are " + rawArgStr);
            }
        }
    }

    /**
     * True only when endTime parses as yyyy-MM-dd HH:mm:ss in the default time zone and lies after
     * the current time; null or a parse failure gives false.
     */
    private boolean timeValid(String endTime) {
        boolean valid = false;
        if (endTime != null) {
            String format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            try {
                Date end = formatter.parse(endTime);
                Date now = new Date();
                valid = now.before(end);
            } catch (ParseException e) {
                e.printStackTrace();
                Timber.e(e, "date time is not valid " + endTime);
            }
        }
        return valid;
    }

    @NonNull
    private HashMap<String, String> parseArguments(String args) {
        HashMap<String, String> params = new HashMap<>();

        // the sanitized value is not used
        UrlQuerySanitizer.ValueSanitizer sanitizer = UrlQuerySanitizer.getAllButNulLegal();
        sanitizer.sanitize(args);

        // Empty arguments give an empty map.
        if (args.length() > 0) {
            // Pairs without "=" are skipped, a later duplicate key overwrites an earlier one, and
            // "=v" stores v under the empty key.
            String[] pairs = args.split("&");
            if (pairs != null) {
                for (String pair : pairs) {
                    if (pair.contains("=")) {
                        // A pair like "key=" gives an empty value; a
                        // value holding "=" is cut at its second "=".
                        String[] components = pair.split("=", -1);
                        String key = components[0];
                        String val = components[1];
                        params.put(key, val);
                    }
                }
            }
        }
        return params;
    }


    /**
     * 根据scheme拿到对应的参数
     */
    public HashMap<String, String> getGalbevioQueryParams(Uri uri){
        HashMap<String, String> params = new HashMap<>();
        String argSegmentWithPrefix = uri.toString();
        if(argSegmentWithPrefix.contains("?")){
            String argSegment = argSegmentWithPrefix.split("\\?", -1)[1];
            params.putAll(parseArguments(argSegment));
        }
        return params;
    }
}
