/*
 * Connects a HomePageActivity instance to the views of its layout. bind looks up each view by
 * resource id, casts it to the type of the matching activity field, and stores it there. It also
 * attaches click and checked-change listeners that forward to the activity's onSideBarClick and
 * onCheckChange methods. unbind later sets the same fields back to null. Butter Knife calls both
 * methods through its ViewBinder interface, so bind has to run after the views exist and before
 * the activity reads any of these fields.
 */
package com.galbevio.icity.ui;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.icity.R;

/**
 * The type parameter is bounded by HomePageActivity, so one binder also serves its subclasses.
 * Fields are written directly on target, which compiles only because the binder shares the
 * activity's package and none of these fields is private.
 */
public class HomePageActivity$$ViewBinder<T extends com.galbevio.icity.ui.HomePageActivity> implements ViewBinder<T> {
  /**
   * source is the object searched for views, with Finder deciding how to search it, and target
   * receives the results. Lookups run top to bottom. findRequiredView throws an
   * IllegalStateException quoting the description string when an id is missing, so a failure
   * part-way leaves earlier fields set and later ones unassigned.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // castView returns through a generic type inferred from the target field. It throws an
    // IllegalStateException quoting the description when the found view's class does not fit that
    // field's declared type.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mLeftDrawer'");
    // mLeftDrawer is declared as a plain View, so the found view is stored without castView. The
    // same holds for centerPopup through requestRouteImage further down.
    target.mLeftDrawer = view;
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mLineListView'");
    target.mLineListView = finder.castView(view, R.id.parallax_list_view, "field 'mLineListView'");
    view = finder.findRequiredView(source, R.id.my_location_text, "field 'myLocationText'");
    target.myLocationText = finder.castView(view, R.id.my_location_text, "field 'myLocationText'");
    view = finder.findRequiredView(source, R.id.poi_text_clear, "field 'poiTextClear'");
    target.poiTextClear = finder.castView(view, R.id.poi_text_clear, "field 'poiTextClear'");
    // The user-info row is bound as a field only. Unlike the city, event, collect, card and
    // transport rows below, it gets no click listener here, so any tap handling for it must be set
    // up by the activity.
    view = finder.findRequiredView(source, R.id.sidebar_user_layout, "field 'sidebarUserInfoLayout'");
    target.sidebarUserInfoLayout = finder.castView(view, R.id.sidebar_user_layout, "field 'sidebarUserInfoLayout'");
    view = finder.findRequiredView(source, R.id.sidebar_user_portrait_icon, "field 'sidebarUserPortraitIcon'");
    target.sidebarUserPortraitIcon = finder.castView(view, R.id.sidebar_user_portrait_icon, "field 'sidebarUserPortraitIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_user_name_text, "field 'sidebarUserNameText'");
    target.sidebarUserNameText = finder.castView(view, R.id.sidebar_user_name_text, "field 'sidebarUserNameText'");
    // The description names both the field and the handler method, so a missing id reports that
    // both bindings depend on it.
    view = finder.findRequiredView(source, R.id.sidebar_current_city_layout, "field 'sidebarCurrentCityLayout' and method 'onSideBarClick'");
    target.sidebarCurrentCityLayout = finder.castView(view, R.id.sidebar_current_city_layout, "field 'sidebarCurrentCityLayout'");
    // DebouncingOnClickListener ignores a click that arrives while clicking is still disabled by
    // an earlier debounced click, until Butter Knife re-enables it with a post to the main thread.
    // A fast double tap on a sidebar row therefore reaches onSideBarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // All ten sidebar rows wired in bind share this one handler and pass the clicked view as
        // p0. onSideBarClick must therefore tell the rows apart from p0, for example by comparing
        // its id.
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_current_city_icon, "field 'sidebarCurrentCityIcon'");
    target.sidebarCurrentCityIcon = finder.castView(view, R.id.sidebar_current_city_icon, "field 'sidebarCurrentCityIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_current_city_text, "field 'sidebarCurrentCityText'");
    target.sidebarCurrentCityText = finder.castView(view, R.id.sidebar_current_city_text, "field 'sidebarCurrentCityText'");
    // Same order as the city row: the field is assigned first, then the listener goes on the view
    // object still held in view, before view is reused for the next lookup.
    view = finder.findRequiredView(source, R.id.sidebar_event_layout, "field 'sidebarEventLayout' and method 'onSideBarClick'");
    target.sidebarEventLayout = finder.castView(view, R.id.sidebar_event_layout, "field 'sidebarEventLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_event_icon, "field 'sidebarEventIcon'");
    target.sidebarEventIcon = finder.castView(view, R.id.sidebar_event_icon, "field 'sidebarEventIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_event_text, "field 'sidebarEventText'");
    target.sidebarEventText = finder.castView(view, R.id.sidebar_event_text, "field 'sidebarEventText'");
    view = finder.findRequiredView(source, R.id.sidebar_collect_layout, "field 'sidebarCollectLayout' and method 'onSideBarClick'");
    target.sidebarCollectLayout = finder.castView(view, R.id.sidebar_collect_layout, "field 'sidebarCollectLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_collect_icon, "field 'sidebarCollectIcon'");
    target.sidebarCollectIcon = finder.castView(view, R.id.sidebar_collect_icon, "field 'sidebarCollectIcon'");
    // The transport-card row is clickable, while its text and balance views below are bound only
    // as fields without listeners of their own.
    view = finder.findRequiredView(source, R.id.sidebar_transp_card_layout, "field 'sidebarTranspCardLayout' and method 'onSideBarClick'");
    target.sidebarTranspCardLayout = finder.castView(view, R.id.sidebar_transp_card_layout, "field 'sidebarTranspCardLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_transp_card_text, "field 'sidebarTranspCardText'");
    target.sidebarTranspCardText = finder.castView(view, R.id.sidebar_transp_card_text, "field 'sidebarTranspCardText'");
    view = finder.findRequiredView(source, R.id.sidebar_transp_card_balance_text, "field 'sidebarCardBalanceText'");
    target.sidebarCardBalanceText = finder.castView(view, R.id.sidebar_transp_card_balance_text, "field 'sidebarCardBalanceText'");
    // sidebarCollectText is looked up after the card views rather than beside the collect icon.
    // This order only affects which fields are already set if a later lookup throws.
    view = finder.findRequiredView(source, R.id.sidebar_collect_text, "field 'sidebarCollectText'");
    target.sidebarCollectText = finder.castView(view, R.id.sidebar_collect_text, "field 'sidebarCollectText'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_icon, "field 'sidebarBusIcon'");
    target.sidebarBusIcon = finder.castView(view, R.id.sidebar_bus_icon, "field 'sidebarBusIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_text, "field 'sidebarBusText'");
    target.sidebarBusText = finder.castView(view, R.id.sidebar_bus_text, "field 'sidebarBusText'");
    // Each of six transport modes is bound in the same sequence: icon, text, clickable row, then
    // checkbox. Only the bus row and checkbox are stored into busLayout and busCheck rather than
    // sidebar-prefixed fields.
    view = finder.findRequiredView(source, R.id.sidebar_bus_layout, "field 'busLayout' and method 'onSideBarClick'");
    target.busLayout = finder.castView(view, R.id.sidebar_bus_layout, "field 'busLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    // The checkbox's description mentions onCheckChange as well, since losing this id breaks both
    // the field and the checked-change wiring.
    view = finder.findRequiredView(source, R.id.sidebar_bus_chk, "field 'busCheck' and method 'onCheckChange'");
    // The listener is attached to the same view just stored. It is cast to CompoundButton here
    // because the local variable view is declared as View.
    target.busCheck = finder.castView(view, R.id.sidebar_bus_chk, "field 'busCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // p1 is the new checked state. All six checkboxes forward the button and this state to the
        // single onCheckChange, which must distinguish them by p0. The callback also fires when
        // the activity calls setChecked itself, and unlike the row clicks it is not debounced.
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sidebar_metro_icon, "field 'sidebarMetroIcon'");
    target.sidebarMetroIcon = finder.castView(view, R.id.sidebar_metro_icon, "field 'sidebarMetroIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_metro_text, "field 'sidebarMetroText'");
    target.sidebarMetroText = finder.castView(view, R.id.sidebar_metro_text, "field 'sidebarMetroText'");
    // The metro row repeats the bus sequence. Its row click and its checkbox change are separate
    // events, so tapping the row does not by itself toggle sidebarMetroCheck unless onSideBarClick
    // does so.
    view = finder.findRequiredView(source, R.id.sidebar_metro_layout, "field 'sidebarMetroLayout' and method 'onSideBarClick'");
    target.sidebarMetroLayout = finder.castView(view, R.id.sidebar_metro_layout, "field 'sidebarMetroLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_metro_chk, "field 'sidebarMetroCheck' and method 'onCheckChange'");
    target.sidebarMetroCheck = finder.castView(view, R.id.sidebar_metro_chk, "field 'sidebarMetroCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sidebar_taxi_icon, "field 'sidebarTaxiIcon'");
    target.sidebarTaxiIcon = finder.castView(view, R.id.sidebar_taxi_icon, "field 'sidebarTaxiIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_taxi_text, "field 'sidebarTaxiText'");
    target.sidebarTaxiText = finder.castView(view, R.id.sidebar_taxi_text, "field 'sidebarTaxiText'");
    // The taxi row: the same click-forwarding listener as the other rows, bound to
    // sidebar_taxi_layout.
    view = finder.findRequiredView(source, R.id.sidebar_taxi_layout, "field 'sidebarTaxiLayout' and method 'onSideBarClick'");
    target.sidebarTaxiLayout = finder.castView(view, R.id.sidebar_taxi_layout, "field 'sidebarTaxiLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    // The taxi checkbox forwards to onCheckChange, like the bus and metro checkboxes before it.
    view = finder.findRequiredView(source, R.id.sidebar_taxi_chk, "field 'sidebarTaxiCheck' and method 'onCheckChange'");
    target.sidebarTaxiCheck = finder.castView(view, R.id.sidebar_taxi_chk, "field 'sidebarTaxiCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sidebar_bike_icon, "field 'sidebarBikeIcon'");
    target.sidebarBikeIcon = finder.castView(view, R.id.sidebar_bike_icon, "field 'sidebarBikeIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_bike_text, "field 'sidebarBikeText'");
    target.sidebarBikeText = finder.castView(view, R.id.sidebar_bike_text, "field 'sidebarBikeText'");
    // The bike row follows the same icon, text, row, checkbox sequence. A missing bike id stops
    // bind before any parking or realtime field is set.
    view = finder.findRequiredView(source, R.id.sidebar_bike_layout, "field 'sidebarBikeLayout' and method 'onSideBarClick'");
    target.sidebarBikeLayout = finder.castView(view, R.id.sidebar_bike_layout, "field 'sidebarBikeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_bike_chk, "field 'sidebarBikeCheck' and method 'onCheckChange'");
    target.sidebarBikeCheck = finder.castView(view, R.id.sidebar_bike_chk, "field 'sidebarBikeCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sidebar_park_icon, "field 'sidebarParkIcon'");
    target.sidebarParkIcon = finder.castView(view, R.id.sidebar_park_icon, "field 'sidebarParkIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_park_text, "field 'sidebarParkText'");
    target.sidebarParkText = finder.castView(view, R.id.sidebar_park_text, "field 'sidebarParkText'");
    // The parking row uses ids with "parking" while its icon and text fields use "Park". A search
    // for one spelling will not find the other.
    view = finder.findRequiredView(source, R.id.sidebar_parking_layout, "field 'sidebarParkingLayout' and method 'onSideBarClick'");
    target.sidebarParkingLayout = finder.castView(view, R.id.sidebar_parking_layout, "field 'sidebarParkingLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sidebar_parking_chk, "field 'sidebarParkingCheck' and method 'onCheckChange'");
    target.sidebarParkingCheck = finder.castView(view, R.id.sidebar_parking_chk, "field 'sidebarParkingCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.sidebar_realtime_icon, "field 'sidebarRealtimeIcon'");
    target.sidebarRealtimeIcon = finder.castView(view, R.id.sidebar_realtime_icon, "field 'sidebarRealtimeIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_realtime_text, "field 'sidebarRealtimeText'");
    target.sidebarRealtimeText = finder.castView(view, R.id.sidebar_realtime_text, "field 'sidebarRealtimeText'");
    // The realtime row field is spelled sidebarRealTimeLayout, while its icon and text fields use
    // sidebarRealtime. The description strings follow the field names exactly.
    view = finder.findRequiredView(source, R.id.sidebar_realtime_layout, "field 'sidebarRealTimeLayout' and method 'onSideBarClick'");
    target.sidebarRealTimeLayout = finder.castView(view, R.id.sidebar_realtime_layout, "field 'sidebarRealTimeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideBarClick(p0);
      }
    });
    // This is the last of the six checkbox bindings, forwarding to onCheckChange like the others.
    view = finder.findRequiredView(source, R.id.sidebar_realtime_chk, "field 'sidebarRealTimeCheck' and method 'onCheckChange'");
    target.sidebarRealTimeCheck = finder.castView(view, R.id.sidebar_realtime_chk, "field 'sidebarRealTimeCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange(p0, p1);
        }
      });
    // Bus radius has only an icon and a text. Bind gives it neither a clickable row nor a
    // checkbox.
    view = finder.findRequiredView(source, R.id.sidebar_bus_radius_icon, "field 'sidebarBusRadiusIcon'");
    target.sidebarBusRadiusIcon = finder.castView(view, R.id.sidebar_bus_radius_icon, "field 'sidebarBusRadiusIcon'");
    view = finder.findRequiredView(source, R.id.sidebar_bus_radius_text, "field 'sidebarBusRadiusText'");
    target.sidebarBusRadiusText = finder.castView(view, R.id.sidebar_bus_radius_text, "field 'sidebarBusRadiusText'");
    // The POI result list and its enclosing layout are bound as typed fields with no listener.
    // Item handling for the list has to be configured by the activity after bind.
    view = finder.findRequiredView(source, R.id.poi_search_result_list, "field 'mPoiSearchResultList'");
    target.mPoiSearchResultList = finder.castView(view, R.id.poi_search_result_list, "field 'mPoiSearchResultList'");
    view = finder.findRequiredView(source, R.id.poi_search_result_layout, "field 'mPoiSearchResultLayout'");
    target.mPoiSearchResultLayout = finder.castView(view, R.id.poi_search_result_layout, "field 'mPoiSearchResultLayout'");
    // From here through requestRouteImage, every view is stored as a plain View without a cast.
    // The activity can only treat them as generic views unless it casts them itself.
    view = finder.findRequiredView(source, R.id.center_popup_layout, "field 'centerPopup'");
    target.centerPopup = view;
    view = finder.findRequiredView(source, R.id.route_image, "field 'routeImage'");
    target.routeImage = view;
    view = finder.findRequiredView(source, R.id.here_and_there_wrapper, "field 'hereAndThereWrapper'");
    target.hereAndThereWrapper = view;
    view = finder.findRequiredView(source, R.id.here_wrapper, "field 'hereWrapper'");
    target.hereWrapper = view;
    view = finder.findRequiredView(source, R.id.here_and_there_divider, "field 'hereAndThereDivider'");
    target.hereAndThereDivider = view;
    view = finder.findRequiredView(source, R.id.there_wrapper, "field 'thereWrapper'");
    target.thereWrapper = view;
    view = finder.findRequiredView(source, R.id.baidumap_bundle, "field 'mapContainer'");
    target.mapContainer = view;
    // navigationIcon and requestRouteImage get no listeners here, so any click behavior for them
    // lives in the activity.
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    target.navigationIcon = view;
    view = finder.findRequiredView(source, R.id.request_route_image, "field 'requestRouteImage'");
    target.requestRouteImage = view;
    // blurrer is the final lookup, so bind returning normally means every required id above was
    // found and matched its field type.
    view = finder.findRequiredView(source, R.id.blurrer, "field 'blurrer'");
    target.blurrer = finder.castView(view, R.id.blurrer, "field 'blurrer'");
  }

  /**
   * Sets every field that bind assigns back to null, in the same order, so the activity stops
   * holding references to these views. The listeners attached in bind are not removed and remain
   * on the views themselves, still referring to target.
   */
  @Override public void unbind(T target) {
    // After unbind, any activity code that reads one of these fields sees null. Such reads must
    // happen before unbind or check for null first.
    target.mDrawerLayout = null;
    target.mLeftDrawer = null;
    target.mLineListView = null;
    target.myLocationText = null;
    target.poiTextClear = null;
    target.sidebarUserInfoLayout = null;
    target.sidebarUserPortraitIcon = null;
    target.sidebarUserNameText = null;
    target.sidebarCurrentCityLayout = null;
    target.sidebarCurrentCityIcon = null;
    target.sidebarCurrentCityText = null;
    target.sidebarEventLayout = null;
    target.sidebarEventIcon = null;
    target.sidebarEventText = null;
    target.sidebarCollectLayout = null;
    target.sidebarCollectIcon = null;
    target.sidebarTranspCardLayout = null;
    target.sidebarTranspCardText = null;
    target.sidebarCardBalanceText = null;
    target.sidebarCollectText = null;
    target.sidebarBusIcon = null;
    target.sidebarBusText = null;
    target.busLayout = null;
    target.busCheck = null;
    target.sidebarMetroIcon = null;
    target.sidebarMetroText = null;
    target.sidebarMetroLayout = null;
    target.sidebarMetroCheck = null;
    target.sidebarTaxiIcon = null;
    target.sidebarTaxiText = null;
    target.sidebarTaxiLayout = null;
    target.sidebarTaxiCheck = null;
    target.sidebarBikeIcon = null;
    target.sidebarBikeText = null;
    target.sidebarBikeLayout = null;
    target.sidebarBikeCheck = null;
    target.sidebarParkIcon = null;
    target.sidebarParkText = null;
    target.sidebarParkingLayout = null;
    target.sidebarParkingCheck = null;
    target.sidebarRealtimeIcon = null;
    target.sidebarRealtimeText = null;
    target.sidebarRealTimeLayout = null;
    target.sidebarRealTimeCheck = null;
    target.sidebarBusRadiusIcon = null;
    target.sidebarBusRadiusText = null;
    target.mPoiSearchResultList = null;
    target.mPoiSearchResultLayout = null;
    target.centerPopup = null;
    target.routeImage = null;
    target.hereAndThereWrapper = null;
    target.hereWrapper = null;
    target.hereAndThereDivider = null;
    target.thereWrapper = null;
    target.mapContainer = null;
    target.navigationIcon = null;
    target.requestRouteImage = null;
    // blurrer is cleared last, mirroring its place in bind. A field added to bind needs a matching
    // line here, or its view reference survives unbind.
    target.blurrer = null;
  }
}
