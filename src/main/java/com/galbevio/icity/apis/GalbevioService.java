/*
 * Declares the blocking Retrofit requests to the app's own backend: city headers, device and user
 * registration, nearby bike, bus and parking stations, map events, real-time arrivals, POI search,
 * error reports, transport cards and team competitions. Each method returns the parsed response
 * directly, so a call blocks its thread and reports network or HTTP failures as a RetrofitError.
 * Every path ends with the identification value, and most pack all arguments into one segment
 * joined by '&'. Path values are URL-encoded, so an '&' inside a name becomes %26 and does not
 * split the segment. Several endpoints share a path and differ only by HTTP method or response
 * type.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.CityListResponse;
import com.galbevio.icity.entity.CompetitionCompleteResponse;
import com.galbevio.icity.entity.CompetitionDeleteResponse;
import com.galbevio.icity.entity.CompetitionHintsResponse;
import com.galbevio.icity.entity.CompetitionPlaceResponse;
import com.galbevio.icity.entity.CompetitionResp;
import com.galbevio.icity.entity.CompetitionResultResponse;
import com.galbevio.icity.entity.CompetitionStartResp;
import com.galbevio.icity.entity.CompetitionTeamResp;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.entity.EventBellResponse;
import com.galbevio.icity.entity.EventCellResponse;
import com.galbevio.icity.entity.EventDetailResponse;
import com.galbevio.icity.entity.EventLaunchResponse;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.LoginResponse;
import com.galbevio.icity.entity.PoiSearchResponse;
import com.galbevio.icity.entity.ResponseBody;
import com.galbevio.icity.entity.SubmissionTransportationCardResponse;
import com.galbevio.icity.entity.UserInfoResponse;
import com.galbevio.icity.entity.GalbevioBikeStationDetailResp;
import com.galbevio.icity.entity.GalbevioBikeStationResponse;
import com.galbevio.icity.entity.GalbevioBusStationResponse;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioParkingStationResponse;
import com.galbevio.icity.entity.GalbevioRealTimeResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Paths here are relative to the endpoint of the RestAdapter that builds the implementation.
 */
public interface GalbevioService {

    /**
     * Posts the city id as form field c_id and parses the reply as HeaderResponse; getCityList
     * below sends the same request to the same URL.
     */
    @FormUrlEncoded
    @POST("/Cities/Header/{identification}")
    HeaderResponse header(@Path("identification") final String identification,
                          @Field("c_id") final long cityId);

    /**
     * Differs from header only in the id's Java type and the response class; the form body is the
     * same either way, e.g. 21 and "21" both send c_id=21.
     */
    @FormUrlEncoded
    @POST("/Cities/Header/{identification}")
    CityListResponse getCityList(@Path(value = "identification") final String identification,
                                 @Field("c_id") final String cityId);

    /**
     * Posts the device name and version as form fields and gets back the generic ResponseBody
     * rather than a typed entity.
     */
    @FormUrlEncoded
    @POST("/Tokens/Registration/{identification}")
    ResponseBody register_device(@Path(value = "identification") final String identification,
                                 @Field("device_name") final String device_name,
                                 @Field("version") final String version);

    /**
     * Only the HTTP method separates this GET from the registration POST on the same path; the
     * reply is an untyped HashMap read by key.
     */
    @GET("/Users/Registration/{identification}")
    HashMap logout(@Path(value = "identification") final String identification);

    /**
     * Sends zone, phone_num and code as form fields; Retrofit binds parameters by annotation, so
     * the path value sitting last in the Java signature does not matter.
     */
    @FormUrlEncoded
    @POST("/Users/Registration/{identification}")
    LoginResponse registration(@Field("zone") final String zone,
                               @Field("phone_num") final String phoneNum,
                               @Field("code") final String code,
                               @Path(value = "identification") final String identification);

    /**
     * Read side of the profile; updateUserInfo posts to the same path.
     */
    @GET("/Users/Update/{identification}")
    UserInfoResponse getUserInfo(@Path(value = "identification") final String identification);

    /**
     * Multipart update in which each map entry becomes one part named by its key, so the caller
     * chooses which fields to send in one request.
     */
    @Multipart
    @POST("/Users/Update/{identification}")
    UserInfoResponse updateUserInfo(@Path(value = "identification") final String identification,
                                    @PartMap Map<String, Object> params);

    /**
     * Sends a city, a centre point and two deltas. The centre doubles are rendered with
     * String.valueOf, e.g. 31.2 becomes "31.2", while the deltas are Strings inserted as given, so
     * the caller fixes their format.
     */
    @GET("/Bikes/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    GalbevioBikeStationResponse bikeStations(@Path(value = "c_id") final long cityId,
                                           @Path(value = "lat") final double lat,
                                           @Path(value = "lon") final double lon,
                                           @Path(value = "latd") final String latDelta,
                                           @Path(value = "lond") final String lonDelta,
                                           @Path(value = "identification") final String identification);

    /**
     * Same path layout, argument order and String deltas as bikeStations; only the resource and
     * the response type differ.
     */
    @GET("/Buses/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    GalbevioBusStationResponse busStations(@Path(value = "c_id") final long cityId,
                                         @Path(value = "lat") final double lat,
                                         @Path(value = "lon") final double lon,
                                         @Path(value = "latd") final String latDelta,
                                         @Path(value = "lond") final String lonDelta,
                                         @Path(value = "identification") final String identification);

    /**
     * Parking counterpart of the two station queries above, with the same six path values.
     */
    @GET("/Parkings/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    GalbevioParkingStationResponse parkingStations(@Path(value = "c_id") final long cityId,
                                                 @Path(value = "lat") final double lat,
                                                 @Path(value = "lon") final double lon,
                                                 @Path(value = "latd") final String latDelta,
                                                 @Path(value = "lond") final String lonDelta,
                                                 @Path(value = "identification") final String identification);

    /**
     * The five event calls share /Events/Details and differ only in the literal segment after c_id
     * (event, launch, bell, cell, annotation) and in their response types. Unlike the station
     * calls, their deltas are doubles formatted by String.valueOf, so a delta of 0.0001 goes into
     * the path as 1.0E-4 while 0.5 stays 0.5.
     */
    @GET("/Events/Details/{c_id}&event&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventDetailResponse requestEventDetail(@Path(value = "c_id") final long cityId,
                                           @Path(value = "lat") final double lat,
                                           @Path(value = "lon") final double lon,
                                           @Path(value = "latd") final double latDelta,
                                           @Path(value = "lond") final double lonDelta,
                                           @Path(value = "identification") final String identification);

    /**
     * Same arguments as requestEventDetail; only the launch segment and the EventLaunchResponse
     * type differ.
     */
    @GET("/Events/Details/{c_id}&launch&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventLaunchResponse requestEventLaunch(@Path(value = "c_id") final long cityId,
                                           @Path(value = "lat") final double lat,
                                           @Path(value = "lon") final double lon,
                                           @Path(value = "latd") final double latDelta,
                                           @Path(value = "lond") final double lonDelta,
                                           @Path(value = "identification") final String identification);

    /**
     * Bell variant of the event query, parsed into EventBellResponse.
     */
    @GET("/Events/Details/{c_id}&bell&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventBellResponse requestEventBell(@Path(value = "c_id") final long cityId,
                                       @Path(value = "lat") final double lat,
                                       @Path(value = "lon") final double lon,
                                       @Path(value = "latd") final double latDelta,
                                       @Path(value = "lond") final double lonDelta,
                                       @Path(value = "identification") final String identification);

    /**
     * Cell variant of the event query, parsed into EventCellResponse.
     */
    @GET("/Events/Details/{c_id}&cell&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventCellResponse requestEventCell(@Path(value = "c_id") final long cityId,
                                       @Path(value = "lat") final double lat,
                                       @Path(value = "lon") final double lon,
                                       @Path(value = "latd") final double latDelta,
                                       @Path(value = "lond") final double lonDelta,
                                       @Path(value = "identification") final String identification);

    /**
     * Annotation variant of the event query, parsed into EventAnnotationResponse.
     */
    @GET("/Events/Details/{c_id}&annotation&{lat}&{lon}&{latd}&{lond}&{identification}")
    EventAnnotationResponse requestEventAnnotation(@Path(value = "c_id") final long cityId,
                                                   @Path(value = "lat") final double lat,
                                                   @Path(value = "lon") final double lon,
                                                   @Path(value = "latd") final double latDelta,
                                                   @Path(value = "lond") final double lonDelta,
                                                   @Path(value = "identification") final String identification);

    /**
     * Asks for real-time data for one bus at one station in a direction given as an int. Names are
     * URL-encoded with spaces sent as %20, so a station named "a b" is sent as a%20b.
     */
    @GET("/Buses/Time/{city_id}&{bus_name}&{station_name}&{direction}&{identification}")
    GalbevioRealTimeResponse busTime(@Path(value = "city_id") final long cityId,
                                   @Path(value = "bus_name") final String busName,
                                   @Path(value = "station_name") final String stationName,
                                   @Path(value = "direction") final int direction,
                                   @Path(value = "identification") final String identification);

    /**
     * Hits the same /Buses/Time endpoint as busTime but takes an int city id and returns an
     * untyped HashMap, so the caller reads the fields by key.
     */
    @GET("/Buses/Time/{c_id}&{b_name}&{s_name}&{direction}&{identification}")
    HashMap time(@Path(value = "c_id") final int cityId,
                 @Path(value = "b_name") final String busName,
                 @Path(value = "s_name") final String stationName,
                 @Path(value = "direction") final int direction,
                 @Path(value = "identification") final String identification);

    /**
     * encode = false inserts idList into the path verbatim, so any separators it contains reach
     * the server unescaped. Any other characters that need escaping must already be escaped by the
     * caller.
     */
    @GET("/Bikes/Details/{c_id}&{id_list}&{identification}")
    GalbevioBikeStationDetailResp bikesDetail(@Path(value = "c_id") final long cityId,
                                            @Path(value = "id_list", encode = false) final String idList,
                                            @Path(value = "identification") final String identification);

    /**
     * Uses the same unencoded id list, but the reply is read as a map from string keys to parking
     * stations instead of a wrapper entity.
     */
    @GET("/Parkings/Details/{c_id}&{id_list}&{identification}")
    HashMap<String, GalbevioParkingStation> parkingDetail(@Path(value = "c_id") final long cityId,
                                                        @Path(value = "id_list", encode = false) final String idList,
                                                        @Path(value = "identification") final String identification);

    /**
     * Fetches one bus line by its numeric id within a city.
     */
    @GET("/Buses/Line/{c_id}&{b_id}&{identification}")
    BusLineResponse line(@Path(value = "c_id") final long cityId,
                         @Path(value = "b_id") final long busId,
                         @Path(value = "identification") final String identification);

    /**
     * Multipart report. The path carries city, name and identification, while id, a second name,
     * direction, index, description, location and image travel as parts. Retrofit leaves null
     * parts out of the body, so optional values such as image can be passed as null. The location
     * list is neither a String nor a TypedOutput, so the adapter's converter serializes it.
     */
    @Multipart
    @POST("/Error/Submission/{c_id}&{name}&{identification}")
    HashMap errorReport(@Path(value = "c_id") final String cityId,
                        @Path(value = "name") final String name,
                        @Path(value = "identification") final String identification,
                        @Part("id") Integer id,
                        @Part("name") String partName,
                        @Part("direction") Integer direction,
                        @Part("index") Integer index,
                        @Part("description") String description,
                        @Part("location") List<Double> location,
                        @Part("image") TypedFile image);

    /**
     * Searches points of interest by name; the name is URL-encoded into the path like the other
     * string values.
     */
    @GET("/Poi/Info/{c_id}&{poi_name}&{identification}")
    PoiSearchResponse poiSearch(@Path(value = "c_id") final long cityId,
                                @Path(value = "poi_name") final String poiName,
                                @Path(value = "identification") final String identification);

    /**
     * Tube counterpart of busTime on /Tubes/Time. It reuses the bus_name and station_name
     * placeholders and takes an int city id.
     */
    @GET("/Tubes/Time/{c_id}&{bus_name}&{station_name}&{direction}&{identification}")
    GalbevioRealTimeResponse tubeTime(@Path(value = "c_id") final int cityId,
                                    @Path(value = "bus_name") final String busName,
                                    @Path(value = "station_name") final String stationName,
                                    @Path(value = "direction") final int direction,
                                    @Path(value = "identification") final String identification);

    /**
     * Reads the card list; uploadTransportationCards writes to the same path with POST.
     */
    @GET("/Users/Submission/bus_card&{identification}")
    SubmissionTransportationCardResponse fetchTransportationCards(@Path(value = "identification") final String identification);

    /**
     * All cards travel in the single form field named value, so the caller flattens the whole set
     * into one string before the call.
     */
    @FormUrlEncoded
    @POST("/Users/Submission/bus_card&{identification}")
    SubmissionTransportationCardResponse uploadTransportationCards(@Path(value = "identification") final String identification,
                                                                   @Field("value") final String cards);

    /**
     * Competition calls are keyed by a competition id and a team id, both Strings, placed before
     * the identification. Start, hints and result are plain GETs with no body.
     */
    @GET("/Competitions/Start/{competition_id}&{team_id}&{identification}")
    CompetitionStartResp startCompetition(@Path(value = "competition_id") final String competition_id,
                                          @Path(value = "team_id") final String team_id,
                                          @Path(value = "identification") final String identification);

    /**
     * Same three path values as startCompetition; only the Hints resource and the response type
     * differ.
     */
    @GET("/Competitions/Hints/{competition_id}&{team_id}&{identification}")
    CompetitionHintsResponse requestCompetitionHints(@Path(value = "competition_id") final String competition_id,
                                                     @Path(value = "team_id") final String team_id,
                                                     @Path(value = "identification") final String identification);

    /**
     * Only code_string goes in the form body; both ids stay in the path.
     */
    @FormUrlEncoded
    @POST("/Competitions/Complete/{competition_id}&{team_id}&{identification}")
    CompetitionCompleteResponse completeCompetition(@Path(value = "competition_id") final String competition_id,
                                                    @Path(value = "team_id") final String team_id,
                                                    @Path(value = "identification") final String identification,
                                                    @Field("code_string") final String codeString);

    /**
     * Takes no ids: the identification alone selects the competition data, parsed as
     * CompetitionResp.
     */
    @GET("/Competitions/Team/{identification}")
    CompetitionResp getCompetitionID(@Path(value = "identification") final String identification);

    /**
     * GET, POST and DELETE on /Competitions/Details/{id} share one URL and differ only by HTTP
     * method and response type.
     */
    @GET("/Competitions/Details/{id}&{identification}")
    CompetitionTeamResp competitionDetail(@Path(value = "id") final String id,
                                          @Path(value = "identification") final String identification);

    /**
     * Multipart update like updateUserInfo, one part per map entry, but its reply is parsed as
     * UserInfoResponse rather than a competition type.
     */
    @Multipart
    @POST("/Competitions/Details/{id}&{identification}")
    UserInfoResponse updateCompetitionDetail(@Path(value = "id") final String id,
                                             @Path(value = "identification") final String identification,
                                             @PartMap Map<String, Object> params);

    /**
     * The lat, lon and delta doubles are formatted by String.valueOf, as in the event calls, so
     * small deltas can appear in exponent form such as 1.0E-4.
     */
    @GET("/Competitions/Places/{competition_id}&{team_id}&{lat}&{lon}&{latd}&{lond}&{identification}")
    CompetitionPlaceResponse competitionPlaces(@Path(value = "competition_id") final String competition_id,
                                               @Path(value = "team_id") final String team_id,
                                               @Path(value = "lat") final double lat,
                                               @Path(value = "lon") final double lon,
                                               @Path(value = "latd") final double latDelta,
                                               @Path(value = "lond") final double lonDelta,
                                               @Path(value = "identification") final String identification);

    /**
     * Same competition and team keys as startCompetition, parsed into CompetitionResultResponse.
     */
    @GET("/Competitions/Result/{competition_id}&{team_id}&{identification}")
    CompetitionResultResponse competitionResult(@Path(value = "competition_id") final String competition_id,
                                                @Path(value = "team_id") final String team_id,
                                                @Path(value = "identification") final String identification);

    /**
     * A DELETE carries no body here, so the id and identification in the path are its only input.
     */
    @DELETE("/Competitions/Details/{id}&{identification}")
    CompetitionDeleteResponse competitionTeamDelete(@Path(value = "id") final String id,
                                                    @Path(value = "identification") final String identification);

}
