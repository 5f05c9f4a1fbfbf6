/*
 * Wraps the backend's Retrofit interface and five other web interfaces behind plain blocking
 * methods. The constructor builds every interface once: the backend one on the injected adapter,
 * and the others on new adapters pointed at the server_base_url resource, which differ only in
 * converter (default JSON, simple-xml or raw text). Most methods pass their arguments on
 * unchanged. The rest fill in the identification from GalbevioUtils, turn a metre radius into
 * lat/lon spans through CoordUtils, join id lists, merge form fields with an image, serialise
 * cards to JSON or unwrap a response's result. Nothing is kept between calls beyond the six
 * interface proxies.
 */
package com.galbevio.icity.core;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.apis.GalbevioService;
import com.galbevio.icity.apis.SHBService;
import com.galbevio.icity.apis.ShanghaiCardService;
import com.galbevio.icity.apis.WechatAPIService;
import com.galbevio.icity.apis.WeiboAPIService;
import com.galbevio.icity.apis.XXGService;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.CityListResponse;
import com.galbevio.icity.entity.CompetitionCompleteResponse;
import com.galbevio.icity.entity.CompetitionDeleteResponse;
import com.galbevio.icity.entity.CompetitionHintsResponse;
import com.galbevio.icity.entity.CompetitionPlaceResponse;
import com.galbevio.icity.entity.CompetitionResultResponse;
import com.galbevio.icity.entity.CompetitionStartResp;
import com.galbevio.icity.entity.CompetitionTeamResp;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.entity.EventBellResponse;
import com.galbevio.icity.entity.EventCellResponse;
import com.galbevio.icity.entity.EventDetailResponse;
import com.galbevio.icity.entity.EventLaunchResponse;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioBikeStationDetailResp;
import com.galbevio.icity.entity.GalbevioBikeStationResponse;
import com.galbevio.icity.entity.GalbevioBusStationResponse;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioParkingStationResponse;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.LoginResponse;
import com.galbevio.icity.entity.PoiSearchResponse;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.SHBResponse;
import com.galbevio.icity.entity.SubmissionTransportationCardResponse;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.UserInfoResponse;
import com.galbevio.icity.entity.WechatAccessTokenResponse;
import com.galbevio.icity.entity.WechatUserInfoResponse;
import com.galbevio.icity.entity.WeiboUserInfoResponse;
import com.galbevio.icity.entity.XXGResponse;
import com.galbevio.icity.util.CoordUtils;
import com.galbevio.icity.util.GalbevioUtils;
import com.google.gson.GsonBuilder;

import org.simpleframework.xml.core.Persister;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Calls the app backend through the injected RestAdapter and the other web APIs through adapters
 * of their own on the same base URL. Every call is blocking, so it runs off the main thread.
 */
public class BootstrapService {

    /**
     * Proxy for the app backend; the other five fields reach separate web interfaces.
     */
    private final GalbevioService service;
    private final WechatAPIService wechatService;
    private final WeiboAPIService weiboService;
    private final SHBService shbService;
    private final XXGService xxgService;
    private final ShanghaiCardService cardService;

    public BootstrapService(RestAdapter restAdapter) {
        // The backend interface uses the injected adapter with whatever configuration it carries;
        // the other five never see that configuration.
        service = restAdapter.create(GalbevioService.class);
        String endpoint = BootstrapApplication.getInstance().getString(R.string.server_base_url);
        // One adapter with Retrofit's default JSON converter serves the three JSON interfaces; it
        // shares only the endpoint string with the injected adapter.
        RestAdapter json = new RestAdapter.Builder().setEndpoint(endpoint).build();
        wechatService = json.create(WechatAPIService.class);
        weiboService = json.create(WeiboAPIService.class);
        xxgService = json.create(XXGService.class);
        // The SHB interface answers in XML, so it gets its own adapter with the XmlConverter
        // below.
        shbService = new RestAdapter.Builder().setEndpoint(endpoint).setConverter(new XmlConverter()).build().create(SHBService.class);
        // The card interface answers with plain text, which queryShanghaiTranspCardBalance parses
        // as a number.
        cardService = new RestAdapter.Builder().setEndpoint(endpoint).setConverter(new StringConverter()).build().create(ShanghaiCardService.class);
    }

    /**
     * Looked up on each call and not cached here, so the methods without an identification
     * parameter send the value current at call time.
     */
    private static String ident() {
        return GalbevioUtils.getIdentification();
    }

    /**
     * Percent-encodes each id and joins them with commas. URLEncoder writes a space as '+', which
     * is swapped for %20. Example: ["a b", "c,d"] gives "a%20b,c%2Cd", so a comma inside an id
     * cannot be read as a separator. An empty list gives "", and a null list or null id throws.
     */
    private static String idList(List<String> ids) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(URLEncoder.encode(id, "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }

    /**
     * Builds the multipart map from a copy of the text fields, so the caller's map is left
     * unchanged. The image is added under profile_image only when one is given, and it replaces
     * any text field of that name.
     */
    private static Map<String, Object> parts(HashMap<String, String> texts, TypedFile image) {
        Map<String, Object> params = new HashMap<String, Object>(texts);
        if (image != null) {
            params.put("profile_image", image);
        }
        return params;
    }

    public CityListResponse getCityList(String identification) {
        // Always sends the fixed value "all", so callers cannot narrow the list.
        return service.getCityList(identification, "all");
    }

    public HeaderResponse getHeader(String identification, long cityId) {
        return service.header(identification, cityId);
    }

    public LoginResponse registration(String zone, String phoneNum, String code, String identification) {
        return service.registration(zone, phoneNum, code, identification);
    }

    public UserInfoResponse getUserInfo(String identification) {
        return service.getUserInfo(identification);
    }

    public UserInfoResponse updateUserInfo(String identification, HashMap<String, String> texts, TypedFile image) {
        return service.updateUserInfo(identification, parts(texts, image));
    }

    public HashMap logout(String identification) {
        return service.logout(identification);
    }

    public GalbevioBusStationResponse getBusStations(long cityId, double lat, double lng, int metres, String identification) {
        // CoordUtils turns the radius into two spans. d[0] is sent as the latitude span and d[1]
        // as the longitude span, both as decimal strings from String.valueOf.
        double[] d = CoordUtils.getRangeWithCenterAndRadius(lat, lng, metres);
        return service.busStations(cityId, lat, lng, String.valueOf(d[0]), String.valueOf(d[1]), identification);
    }

    public GalbevioBikeStationResponse getBikeStations(long cityId, double lat, double lng, String latDelta, String lngDelta) {
        return service.bikeStations(cityId, lat, lng, latDelta, lngDelta, ident());
    }

    public HashMap<String, GalbevioBikeStation> getBikesDetail(long cityId, List<String> ids) throws UnsupportedEncodingException {
        GalbevioBikeStationDetailResp resp = service.bikesDetail(cityId, idList(ids), ident());
        // A null response yields null instead of a NullPointerException; otherwise the caller gets
        // the result map.
        return resp == null ? null : resp.getResult();
    }

    public GalbevioParkingStationResponse getParkingStations(long cityId, double lat, double lng, String latDelta, String lngDelta, String identification) {
        return service.parkingStations(cityId, lat, lng, latDelta, lngDelta, identification);
    }

    public HashMap<String, GalbevioParkingStation> getParkDetail(long cityId, String identification, List<String> ids) throws UnsupportedEncodingException {
        // Unlike getBikesDetail, the map comes straight from the service, and the caller supplies
        // the identification.
        return service.parkingDetail(cityId, idList(ids), identification);
    }

    /** An event request of the backend: the city, the centre and the lat/lon half-spans of the box around it. */
    private interface EventRequest<T> {
        /**
         * The parameters follow the order of the backend's event methods, so those methods can be
         * passed in as method references.
         */
        T call(long cityId, double lat, double lng, double latDelta, double lngDelta, String identification);
    }

    /** Asks for the events in the box of the radius (metres) around the point. */
    private static <T> T eventsAround(EventRequest<T> request, long cityId, double lat, double lng, int metres, String identification) {
        // Converts the radius the same way as getBusStations, but the spans stay doubles.
        double[] d = CoordUtils.getRangeWithCenterAndRadius(lat, lng, metres);
        return request.call(cityId, lat, lng, d[0], d[1], identification);
    }

    public EventDetailResponse requestEventDetail(long cityId, double lat, double lng, int metres, String identification) {
        // The four event requests differ only in the backend method passed in.
        return eventsAround(service::requestEventDetail, cityId, lat, lng, metres, identification);
    }

    public EventLaunchResponse requestEventLaunch(long cityId, double lat, double lng, int metres, String identification) {
        return eventsAround(service::requestEventLaunch, cityId, lat, lng, metres, identification);
    }

    public EventBellResponse requestEventBell(long cityId, double lat, double lng, int metres, String identification) {
        return eventsAround(service::requestEventBell, cityId, lat, lng, metres, identification);
    }

    public EventCellResponse requestEventCell(long cityId, double lat, double lng, int metres, String identification) {
        return eventsAround(service::requestEventCell, cityId, lat, lng, metres, identification);
    }

    /**
     * Takes the spans directly, for callers that already have a box instead of a radius.
     */
    public EventAnnotationResponse requestEventAnnotation(long cityId, double lat, double lng, double latDelta, double lngDelta, String identification) {
        return service.requestEventAnnotation(cityId, lat, lng, latDelta, lngDelta, identification);
    }

    public GalbevioRealTimeResponse getGalbevioBusRealTime(long cityId, String busName, String stationName, int direction, String identification) {
        return service.busTime(cityId, busName, stationName, direction, identification);
    }

    public BusLineResponse getBusLine(long cityId, long lineId, String identification) {
        return service.line(cityId, lineId, identification);
    }

    public PoiSearchResult poiSearch(long cityId, String keyword) {
        PoiSearchResponse resp = service.poiSearch(cityId, keyword, ident());
        // Unwraps the result the same way getBikesDetail does: a null response gives a null
        // result.
        return resp == null ? null : resp.getResult();
    }

    public SubmissionTransportationCardResponse fetchTransportationCards() {
        return service.fetchTransportationCards(ident());
    }

    public SubmissionTransportationCardResponse uploadTransportationCards(Collection<TransportationCard> cards) {
        // Only fields marked @Expose are written, so any other field of TransportationCard is left
        // out. An empty collection becomes "[]", and the JSON is sent as a single string argument.
        String value = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(cards);
        return service.uploadTransportationCards(ident(), value);
    }

    public Double queryShanghaiTranspCardBalance(String cardNumber) {
        // StringConverter delivers the body as text, and surrounding whitespace is dropped before
        // parsing. An empty or non-numeric body makes Double.valueOf throw NumberFormatException.
        return Double.valueOf(cardService.queryBalance(cardNumber).trim());
    }

    public CompetitionTeamResp competitionDetail(String competitionId, String identification) {
        return service.competitionDetail(competitionId, identification);
    }

    public UserInfoResponse updateCompetitionDetail(String competitionId, String identification, HashMap<String, String> form, TypedFile image) {
        return service.updateCompetitionDetail(competitionId, identification, parts(form, image));
    }

    public CompetitionDeleteResponse competitionTeamDelete(String competitionId, String identification) {
        return service.competitionTeamDelete(competitionId, identification);
    }

    public CompetitionResultResponse competitionResult(String competitionId, String teamId) {
        return service.competitionResult(competitionId, teamId, ident());
    }

    public CompetitionStartResp startCompetition(String competitionId, String teamId) {
        return service.startCompetition(competitionId, teamId, ident());
    }

    public CompetitionHintsResponse requestCompetitionHints(String competitionId, String teamId) {
        return service.requestCompetitionHints(competitionId, teamId, ident());
    }

    public CompetitionPlaceResponse competitionPlaces(String competitionId, String teamId, double lat, double lng, double latDelta, double lngDelta) {
        return service.competitionPlaces(competitionId, teamId, lat, lng, latDelta, lngDelta, ident());
    }

    public CompetitionCompleteResponse completeCompetition(String competitionId, String teamId, String code) {
        return service.completeCompetition(competitionId, teamId, ident(), code);
    }

    public WechatAccessTokenResponse requestWechatAccessToken(String code) {
        BootstrapApplication app = BootstrapApplication.getInstance();
        // Exchanges an authorization code using the app id and key from string resources, with the
        // fixed OAuth 2.0 grant type authorization_code.
        return wechatService.requestAccessToken(app.getString(R.string.WECHAT_APP_ID),
                app.getString(R.string.WECHAT_APP_SECRET), code, "authorization_code");
    }

    public WechatUserInfoResponse requestWechatUserInfo(String accessToken, String openId) {
        return wechatService.requestUserInfo(accessToken, openId);
    }

    public WeiboUserInfoResponse requestWeiboUserInfo(String accessToken, String uid) {
        return weiboService.requestUserInfo(accessToken, uid);
    }

    public SHBResponse shb(boolean forward, String lineId, int stationIndex) {
        // Sends the fixed "0" and the current time in milliseconds as a string, so the last
        // argument changes from one millisecond to the next.
        return shbService.shb(forward, lineId, "0", stationIndex, String.valueOf(System.currentTimeMillis()));
    }

    public XXGResponse xxg(int direction, String lineId, String lineName, String stopId) {
        return xxgService.xxg(direction, lineId, lineName, stopId);
    }

    /**
     * Reads an XML body into the simple-xml annotated response class.
     */
    private static class XmlConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                // Retrofit passes in the declared return type, which must be a plain class,
                // because a parameterised type fails the cast.
                return new Persister().read((Class<?>) type, body.in());
            } catch (Exception e) {
                // Any parse or cast failure, including a ClassCastException from the cast above,
                // reaches Retrofit as a ConversionException.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // These adapters only read bodies; any method that sends an object as its body fails
            // here.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns a plain text body as it is.
     */
    private static class StringConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream, decoded as UTF-8, as one token.
                Scanner scanner = new Scanner(body.in(), "UTF-8").useDelimiter("\\A");
                // An empty body has no token, so the result is "" rather than an exception.
                return scanner.hasNext() ? scanner.next() : "";
            } catch (Exception e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            throw new UnsupportedOperationException();
        }
    }
}
