/*
 * Feeds the home page's ListView with rows built from the activity's data wrapper. syncData
 * flattens each group of connecting lines, plus the event cells, into one list of pages per row
 * and sorts the rows by the score of their first page. getView then turns each row into a taxi,
 * event, bus or metro item whose ViewPager swipes between those pages. Tapping a row's pager
 * toggles a collapsible toolbar; open rows are tracked by list position, so the state survives
 * view recycling, and opening one row collapses the row opened before it. Transit rows are cached
 * by line key, which lets a broadcast or the detail screen refresh a single row without a full
 * rebuild. notifyDataSetChanged throttles full refreshes, and onDestroy must be called to
 * unregister the receiver and stop the auto-playing pagers.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.viewpagerindicator.CirclePageIndicator;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaxi;
import com.galbevio.icity.entity.EventButton;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.Scoreable;
import com.galbevio.icity.model.GalbevioSchemeManager;
import com.galbevio.icity.ui.anim.ExpandCollapseAnimation;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class HomePageLineListAdapter extends BaseAdapter
{
    /**
     * The two strings are joined with no separator, so the action is "com.galbevio.icity" followed
     * directly by the suffix; senders must build it the same way.
     */
    public static final String REFRESH_LINE_LIST_UI_ACTION = "com.galbevio.icity" + "REFRESH_LINE_LIST_UI_ACTION";
    /**
     * Extra key for a ConnectingLine. When the refresh broadcast carries one, only the row showing
     * that line is rebound; otherwise the whole list is rebuilt. It is built by the same
     * concatenation as the action above.
     */
    public static final String REFRESH_LINE_LIST_UI_ACTION_LINE_TAG = "com.galbevio.icity"
            + "REFRESH_LINE_LIST_UI_ACTION_LINE_TAG";
    /**
     * Row types are chosen in getItemViewType from the first page of each row. ListView only hands
     * getView a recycled view of the same type, and getView relies on this when it casts a
     * recycled view's tag.
     */
    private static final int TAXI_VIEW_TYPE = 0;
    private static final int BUS_VIEW_TYPE = 1;
    private static final int METRO_VIEW_TYPE = 2;
    private static final int EVENT_VIEW_TYPE = 3;
    /**
     * Returned for an empty adapter or a row whose first item matches no known type; it is the
     * platform's ignore type, so such rows are never recycled.
     */
    private static final int UNKNOWN_VIEW_TYPE = IGNORE_ITEM_VIEW_TYPE;
    /**
     * ListView needs every returned type other than the ignore type to be below this count; types
     * 0 to 3 are in use.
     */
    private static final int VIEW_TYPE_COUNT = 5;
    /**
     * Created lazily by notifyDataSetChanged and reused for every delayed refresh. While it is
     * running, further throttled calls are dropped.
     */
    SafeAsyncTask delayNotifyDataSetChangedTask;
    /**
     * The last alert shown by lineRemindListener, kept so that onDestroy can dismiss it if it is
     * still showing.
     */
    Dialog dialog;
    private final HomePageActivity mActivity;
    private LayoutInflater inflater;
    /**
     * The ViewGroup passed to the latest getView call. The click listeners, bindTransitView and
     * animateView read it, so they depend on getView having run at least once.
     */
    private ViewGroup parent;

    public Map<String, SelectableList<ConnectingLine>> mLinesInAdapter = new LinkedHashMap<>();

    /**
     * One entry per list row, each a list of pages, either lines or event cells. It is rebuilt
     * only by syncData, so getCount and getItem see new data only after
     * notifyDataSetChangedImmediate. An entry is null when its source group was empty.
     */
    List<SelectableList<Scoreable>> listViewDataScoreable = new ArrayList<>();
    Map<String, Integer> linesPositionMap = new HashMap<>();

    /**
     * Every taxi and event pager created by getView, kept so that onDestroy, pauseAllAutoPlay and
     * resumeAllAutoPlay can reach all of them.
     */
    HashSet<AutoPlayViewPager> autoPlayViewPagers = new HashSet<>();

    private View.OnClickListener lineDetailListener;
    private View.OnClickListener lineNaviListener;
    private View.OnClickListener lineRemindListener;
    private View.OnClickListener lineCollectListener;
    private View.OnClickListener taxiItemClickListener;

    /**
     * Shared by the four button slots of event rows. It reads the EventButton that bindEventView
     * stores in the slot's tag.
     */
    private View.OnClickListener eventButtonOnLickListener;

    /**
     * the view that received the last touch event
     */
    private View lastTouchedView;
    /**
     * Attached by enableFor to each row's pager. It records the touched view and forwards the
     * event to tapGestureDetector, whose single tap calls toggleView on that view.
     */
    private View.OnTouchListener onTouchListener;
    GestureDetector tapGestureDetector;

    /**
     * Animation stuff
     */
    private View lastOpen = null;
    /**
     * List position of the row whose toolbar is open, or -1 when none is. lastOpen is that row's
     * toolbar view, and enableFor nulls it once the view is recycled for another position.
     */
    private int lastOpenPosition = -1;

    /**
     * Open state per list position. updateExpandable reads it on every bind, so a recycled view
     * shows the state of the position it now displays.
     */
    private BitSet openItems = new BitSet();

    /**
     * Toolbar expand and collapse time in milliseconds. listAnimationDuration is the time of the
     * follow-up list scroll in animateView.
     */
    private int animationDuration = 330;
    private int listAnimationDuration = 500;

    /**
     * Toolbar height per list position. enableFor records it on the first bind of each position,
     * and updateExpandable reuses it as the negative bottom margin of a closed toolbar.
     */
    private final SparseIntArray viewHeights = new SparseIntArray(10);


    /**
     * Neither location is assigned in this class. lineNaviListener refuses to route while
     * mylastLocation is null, and lastLocation is passed as LAST_CITY_TAG to the detail and
     * walking screens.
     */
    public BDLocation mylastLocation;
    public LatLng lastLocation;
    /**
     * Source of the rows. syncData reads its mLines map and eventCells list on every immediate
     * refresh.
     */
    HomePageActivity.LineListDataWrapper dataWrapper;
    /**
     * Style templates from ICityConfigManager that may contain $line_theme_color and
     * $line_tint_color; bindTransitView substitutes each line's colours into them.
     */
    String toolbarColorConfig;
    String transitItemBackGroundConfig;
    /**
     * Registered on the activity in the constructor and unregistered in onDestroy.
     */
    BroadcastReceiver mReceiver;
    BusComingReminderManager busComingReminderManager;

    /**
     * The list stays empty until the first notifyDataSetChangedImmediate, because getCount reads
     * listViewDataScoreable and only syncData fills it. Registering the receiver here ties the
     * adapter to the activity until onDestroy unregisters it.
     */
    public HomePageLineListAdapter(HomePageActivity activity, HomePageActivity.LineListDataWrapper wrapper)
    {

        super();
        this.inflater = LayoutInflater.from(activity);
        mActivity = activity;

        dataWrapper = wrapper;
        // The listeners must exist before any getView call, because new transit rows attach them
        // directly to their buttons.
        initClickListeners();
        // The style templates are read only here, so a later config change reaches only adapters
        // created after it.
        toolbarColorConfig = ICityConfigManager.getInstance().getStyles().get("main_cell_toolbar_color");
        transitItemBackGroundConfig = ICityConfigManager.getInstance().getStyles().get
                ("transit_cell_background_color");
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, Intent intent)
            {
                // Only the refresh action is handled, and it is also the only action in the filter
                // registered below.
                if(intent.getAction().equals(HomePageLineListAdapter.REFRESH_LINE_LIST_UI_ACTION))
                {
                    // A ConnectingLine extra refreshes just the row cached under that line's
                    // unique key, and nothing happens if no row shows it. Any other payload falls
                    // back to a full rebuild that bypasses the throttle in notifyDataSetChanged.
                    if(intent.hasExtra(HomePageLineListAdapter.REFRESH_LINE_LIST_UI_ACTION_LINE_TAG) && intent
                            .getSerializableExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG) instanceof ConnectingLine)
                    {
                        ConnectingLine line = (ConnectingLine) intent
                                .getSerializableExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG);
                        Timber.i("got a explicit refresh ui intent " + line.getName());
                        HomePageLineListAdapter.this.notifyDataSetChanged(line);
                    }
                    else
                    {
                        Timber.i("got a dim refresh ui intent");
                        HomePageLineListAdapter.this.notifyDataSetChangedImmediate();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(REFRESH_LINE_LIST_UI_ACTION);

        mActivity.registerReceiver(mReceiver, intentFilter);
        busComingReminderManager = BusComingReminderManager.getInstance();
    }

    private void initClickListeners()
    {

        this.eventButtonOnLickListener = new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if(v.getTag() instanceof EventButton)
                {
                    EventButton button = (EventButton) v.getTag();
                    // 打开Scheme
                    if(!GalbevioUtils.isEmpty(button.getOutlet()))
                    {
                        GalbevioSchemeManager.getInstance().routeOutlet(mActivity, button.getOutlet());
                    }
                }
            }
        };

        this.onTouchListener = new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                lastTouchedView = v;
                // The pager skips only the events the detector reports as consumed, so swiping
                // between pages keeps working.
                boolean isConsumed = tapGestureDetector.onTouchEvent(event);
                return isConsumed;
            }
        };
        this.tapGestureDetector = new GestureDetector(BootstrapApplication.getInstance(), new TapGestureListener());

        // Opens LineDetailActivity for the row's selected page. The row holder is read from the
        // tag of the button's grandparent, which must be the row view tagged in getViewTransit.
        this.lineDetailListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Context context = parent.getContext();

                Intent intent = new Intent(context, LineDetailActivity.class);

                // getCount is 0 before the first rebuild or when the data wrapper is empty; in
                // that case the tap only logs.
                if(HomePageLineListAdapter.this.getCount() == 0)
                {
                    Timber.e("something error in lineDetailListener");
                    return;
                }

                Object tag = ((View) v.getParent().getParent()).getTag();
                if(tag instanceof HomePageLineListAdapter.ViewHolder)
                {
                    HomePageLineListAdapter.ViewHolder holder = (HomePageLineListAdapter.ViewHolder) tag;
                    ConnectingLine selectedLine;

                    // A page index outside the holder's data means no line is selected, and the
                    // tap is ignored.
                    if(holder.vp.getCurrentItem() >= holder.data.size())
                    {
                        selectedLine = null;
                    }
                    else
                    {
                        selectedLine = holder.data.get(holder.vp.getCurrentItem());
                    }

                    if(selectedLine == null)
                    {
                        return;
                    }

                    // The full list of pages for this line name is sent together with the current
                    // page index as SELECTION_TAG, and request code 1003 marks the result in the
                    // activity.
                    ArrayList selectableList = HomePageLineListAdapter.this
                            .getConnectLineListByName(selectedLine.getName());

                    intent.putExtra("LINES_TAG", selectableList);
                    intent.putExtra("LAST_CITY_TAG", lastLocation);
                    intent.putExtra("SELECTION_TAG", holder.vp.getCurrentItem());
                    mActivity.startActivityForResult(intent, 1003);
                }
                else
                {
                    Timber.e("something error in lineDetailListener");
                }

            }
        };

        this.lineNaviListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                /**
                 *  打开到车站的步行路线
                 */
                if(!(v.getTag() instanceof ViewHolder))
                {
                    return;
                }

                // Without a device fix there is no start point for the walk, so the user is asked
                // to wait.
                if(mylastLocation == null)
                {
                    Toaster.showShort(mActivity,R.string.plz_wait_for_locating_finish);
                    return;
                }

                HomePageLineListAdapter.ViewHolder holder = (HomePageLineListAdapter.ViewHolder) v.getTag();
                ConnectingLine selectedLine;

                if(holder.vp.getCurrentItem() >= holder.data.size())
                {
                    selectedLine = null;
                }
                else
                {
                    selectedLine = holder.data.get(holder.vp.getCurrentItem());
                }


                // A line with no station or no alternative location cannot be routed. The message
                // is shown only when GalbevioSettings.isDebug() is true.
                if(selectedLine == null || selectedLine.getStation() == null || selectedLine.getStation().getAlt() ==
                        null)
                {
                    if(GalbevioSettings.isDebug())
                    {
                        Toaster.showShort(mActivity,R.string.can_not_locate_the_station);
                    }
                    return;
                }
                // The stop id picks which location of the station is the destination. A missing
                // result, or a location without exactly two values, ends the tap; the array is
                // read as latitude, then longitude.
                GalbevioBusStation.AltInfoStation altInfo = GalbevioBusStation.getAltLocationByStopId
                        (selectedLine.getStation(), selectedLine.getStop_id());

                if (altInfo == null || altInfo.getLocation() == null || altInfo.getLocation().length != 2)
                {
                    return;
                }
                double stationLat = altInfo.getLocation()[0];
                double stationLng = altInfo.getLocation()[1];
                String stationName = selectedLine.getStation().getName();
                Intent intent = new Intent(mActivity, WalkingRouteDetailActivity.class);

                // The start point is the device's last fix with its address string, and the end
                // point is the chosen station; both carry the activity's current city name.
                GalbevioPOI startPoint = new GalbevioPOI();
                startPoint.setCityName(mActivity.lastCityName);
                startPoint.setPointName(mylastLocation.getAddrStr());
                startPoint.setLocation(new Location(mylastLocation.getLatitude(), mylastLocation.getLongitude()));

                GalbevioPOI endPoint = new GalbevioPOI();
                endPoint.setCityName(mActivity.lastCityName);
                endPoint.setPointName(stationName);
                endPoint.setLocation(new Location(stationLat,stationLng));

                intent.putExtra("WALKING_ROUTE_START_NODE_TAG", startPoint);
                intent.putExtra("WALKING_ROUTE_END_NODE_TAG", endPoint);
                intent.putExtra("LAST_CITY_TAG", lastLocation);
                mActivity.startActivity(intent);
            }
        };
        // Sets an arrival reminder for the selected line from its cached real-time buses. It needs
        // the row holder on the button's grandparent and a BootstrapActivity as the button's
        // context. Any exception in the lookup or the dialogs is printed, and the tap is dropped.
        this.lineRemindListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(HomePageLineListAdapter.this.getCount() == 0)
                {
                    return;
                }

                Object tag = ((View) v.getParent().getParent()).getTag();
                if(tag instanceof HomePageLineListAdapter.ViewHolder)
                {
                    if(!(v.getContext() instanceof BootstrapActivity))
                    {
                        return;
                    }
                    final BootstrapActivity bootstrapActivity = (BootstrapActivity) v.getContext();
                    final HomePageLineListAdapter.ViewHolder holder = (HomePageLineListAdapter.ViewHolder) tag;
                    try
                    {
                        final ConnectingLine selectedLine = holder.data.get(holder.vp.getCurrentItem());
                        final ConnectingLine connectLine = CarManager.getInstance().getCachedRealTimeBuses(selectedLine);

                        // 去掉没有到站时间的车
                        if(connectLine.getRealTimeBuses() != null)
                        {
                            // Entries are removed through the iterator, which filters the very
                            // list that getRealTimeBuses() returned.
                            Iterator<RealTimeBus> iterator = connectLine.getRealTimeBuses().iterator();
                            while(iterator.hasNext())
                            {
                                RealTimeBus next = iterator.next();
                                // Keeps only buses whose time is numeric or contains the "more
                                // than N minutes" text that getTimeInMinute reads.
                                if(next.getTime() == null || !(ValidationUtils.isDouble(next.getTime()) || next
                                        .getTime().contains("分钟以上")))
                                {
                                    iterator.remove();
                                }
                            }
                        }
                        if(connectLine.getRealTimeBuses() == null || connectLine.getRealTimeBuses().isEmpty())
                        {
                            return;
                        }
                        // The first remaining bus is tried first; if it is more than 2 minutes
                        // away, the create or edit dialog opens directly. Otherwise the second bus
                        // is offered if its time can be read. Example: a first bus in 1 minute and
                        // a second in 9 gives the confirm dialog for the second bus. With no
                        // usable second bus, the user is told that no reminder can be set.
                        RealTimeBus tmpCar = connectLine.getRealTimeBuses().get(0);
                        Integer carTimeInMinute = busComingReminderManager.getTimeInMinute(tmpCar);
                        if(carTimeInMinute != null && carTimeInMinute > 2)
                        {
                            showComingReminderCreateDialogOrEditDialog(tmpCar, holder, bootstrapActivity);
                        }
                        else
                        {
                            if(connectLine.getRealTimeBuses().size() < 2 || busComingReminderManager
                                    .getTimeInMinute(connectLine.getRealTimeBuses().get(1)) == null)
                            {
                                //无法设置提醒
                                dialog = new AlertDialog.Builder(bootstrapActivity)
                                        .setMessage(R.string.first_car_is_close_can_not_set_reminder).setPositiveButton
                                                (R.string.confirm, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                            }
                            else
                            {
                                //弹框让用户设置提醒下一辆
                                dialog = new AlertDialog.Builder(bootstrapActivity)
                                        .setMessage(R.string.first_car_is_close_try_to_set_second_car_reminder)
                                        .setPositiveButton(R.string.confirm_to_set_second_car, new DialogInterface
                                                .OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                                showComingReminderCreateDialogOrEditDialog(connectLine
                                                        .getRealTimeBuses().get(1), holder, bootstrapActivity);
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Toggles the favourite state of the selected line. The line is taken again from the row
        // list found by name, at the same page index, and is then collected for the current city
        // or uncollected. Notifying the page adapter then redraws the row's pages.
        this.lineCollectListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelectableList<Scoreable> connectLineListByName;
                ConnectingLine connectLine;

                if(HomePageLineListAdapter.this.getCount() == 0)
                {
                    Timber.e("something error in lineCollectListener");
                    return;
                }

                Object tag = ((View) v.getParent().getParent()).getTag();
                if(tag instanceof HomePageLineListAdapter.ViewHolder)
                {
                    HomePageLineListAdapter.ViewHolder holder = (HomePageLineListAdapter.ViewHolder) tag;
                    ConnectingLine selectedLine;

                    if(holder.vp.getCurrentItem() >= holder.data.size())
                    {
                        selectedLine = null;
                    }
                    else
                    {
                        selectedLine = holder.data.get(holder.vp.getCurrentItem());
                    }
                    if(selectedLine == null)
                    {
                        return;
                    }
                    connectLineListByName = getConnectLineListByName(selectedLine.getName());

                    connectLine = (ConnectingLine) connectLineListByName.get(holder.vp.getCurrentItem());
                    final boolean isCollected = FavouriteManager.getInstance().isTheLineCollected(connectLine);

                    if(isCollected)
                    {
                        FavouriteManager.getInstance().uncollectLine(connectLine);
                    }
                    else
                    {
                        FavouriteManager.getInstance().collectLine(connectLine, GalbevioSettings.getCurrentCityId());
                    }
                    holder.vpAdapter.notifyDataSetChanged();
                }
                else
                {
                    Timber.e("something error in lineCollectListener");
                }
            }
        };
    }

    /**
     * Edits the existing reminder when the bus's line already has one; otherwise it opens the
     * create dialog. With a null bus and debug on, only a toast is shown.
     */
    private void showComingReminderCreateDialogOrEditDialog(RealTimeBus realTimeBus, ViewHolder holder,
                                                            BootstrapActivity bootstrapActivity)
    {
        if(realTimeBus == null && GalbevioSettings.isDebug())
        {
            Toaster.showShort(bootstrapActivity, "no real time bus binded");
        }
        else
        {
            boolean underRemind = busComingReminderManager.isUnderRemind(realTimeBus.getLine());
            if(underRemind)
            {
                busComingReminderManager.editExistComingReminder(realTimeBus, holder, bootstrapActivity);
            }
            else
            {
                busComingReminderManager.showComingReminderCreateDialog(realTimeBus, holder, bootstrapActivity);
            }
        }
    }

    /**
     * Expands or collapses the toolbar of the row containing v. Three layouts are recognised: a
     * taxi_layout view whose parent holds a transit ViewHolder, a view whose grandparent holds an
     * EventViewHolder, and a view whose grandparent holds a transit ViewHolder. Any other view is
     * logged and ignored. An event page marked not expandable opens its outlet instead of
     * toggling.
     */
    private void toggleView(View v)
    {
        View hiddenToolBar = null;
        final int position;
        if(v.getId() == R.id.taxi_layout && (v.getParent() instanceof View) && ((View) v.getParent()).getTag()
                instanceof ViewHolder)
        {
            ViewHolder holder = ((ViewHolder) ((View) v.getParent()).getTag());
            hiddenToolBar = holder.funcDrawer;
            position = holder.position;
        }
        else if(v == null || !(v.getParent() instanceof View) || !(((View) v.getParent().getParent()).getTag()
                instanceof ViewHolder))
        {
            if(v == null || !(v.getParent() instanceof View) || !(((View) v.getParent().getParent()).getTag()
                    instanceof EventViewHolder))
            {
                Timber.e("toggleView error " + v.toString());
                return;
            }
            else
            {
                EventViewHolder holder = (EventViewHolder) ((View) v.getParent().getParent()).getTag();
                hiddenToolBar = holder.funcDrawer;
                if (GalbevioUtils.isEmpty(holder.data) || holder.vp.getCurrentItem() >= holder.data.size()) {
                    return;
                }
                EventCell eventCell = holder.data.get(holder.vp.getCurrentItem());
                if ("false".equals(eventCell.getExpandable())) {
                    GalbevioSchemeManager.getInstance().routeOutlet(mActivity, eventCell.getOutlet());
                    return;
                }
                position = holder.position;
            }
        }
        else
        {
            HomePageLineListAdapter.ViewHolder holder = (HomePageLineListAdapter.ViewHolder) ((View) v.getParent()
                    .getParent()).getTag();
            hiddenToolBar = holder.funcDrawer;
            position = holder.position;
        }
        Animation anim = hiddenToolBar.getAnimation();
        // When the drawer is still animating, the toggle is replayed once the animation ends, so
        // taps during the animation are not lost.
        if(anim != null && anim.hasStarted() && !anim.hasEnded())
        {
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationStart(Animation animation)
                {

                }

                @Override public void onAnimationEnd(Animation animation)
                {
                    toggleView(v);
                }

                @Override public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }
        else
        {
            hiddenToolBar.setAnimation(null);

            // 1 collapses a visible toolbar and 0 expands a hidden one; animateView takes the same
            // value.
            final int type = hiddenToolBar.getVisibility() == View.VISIBLE ? 1 : 0;
            // For event rows, auto-play is stopped when the toolbar opens, and
            // stopAndDelayAutoPlayTask is called when it closes.
            if (type == 0 && (v != null && v.getParent() instanceof View && ((View) v.getParent()
                    .getParent()).getTag() instanceof EventViewHolder)) {
                EventViewHolder holder = (EventViewHolder) ((View) v.getParent().getParent()).getTag();
                Timber.e("holder1.vp stopAutoPlayTask");
                holder.vp.stopAutoPlayTask();
            } else if (type == 1 && (v != null && v.getParent() instanceof View && ((View) v.getParent()
                    .getParent()).getTag() instanceof EventViewHolder)) {
                EventViewHolder holder = (EventViewHolder) ((View) v.getParent().getParent()).getTag();
                Timber.e("holder1.vp stopAutoPlayTask");
                holder.vp.stopAndDelayAutoPlayTask();
            }
            // Open state is stored per list position, so updateExpandable can restore it when the
            // row is bound again after recycling.
            if(type == 0)
            {
                openItems.set(position, true);
            }
            else
            {
                openItems.set(position, false);
            }

            // Opening a row first collapses whichever other row was open. Closing the open row
            // clears lastOpenPosition, so isAnyItemExpanded turns false.
            if(type == 0)
            {
                if(lastOpenPosition != position)
                {
                    collapseLastOpen();
                }
                lastOpen = hiddenToolBar;
                lastOpenPosition = position;
            }
            else if(lastOpenPosition == position)
            {
                lastOpenPosition = -1;
            }

            animateView(hiddenToolBar, type);
        }

    }

    /**
     * The animation runs only if lastOpen is still bound to the open position. The open bit is
     * cleared either way, so the row shows closed on its next bind.
     */
    public void collapseLastOpen()
    {
        if(lastOpenPosition != -1)
        {
            if(lastOpen != null)
            {
                animateView(lastOpen, 1);
            }
            openItems.set(lastOpenPosition, false);

            lastOpen = null;
            lastOpenPosition = -1;
        }
    }

    @Override
    public int getCount()
    {
        return listViewDataScoreable.size();
    }

    /**
     * Returns the first row whose first page is a ConnectingLine with this name, or null when the
     * name is empty or nothing matches. Empty rows and event rows are skipped, and only the first
     * page of each row is compared.
     */
    private SelectableList<Scoreable> getConnectLineListByName(String linename)
    {

        if(GalbevioUtils.isEmpty(linename))
        {
            return null;
        }

        for(SelectableList<Scoreable> it : listViewDataScoreable)
        {
            if(GalbevioUtils.isEmpty(it))
            {
                continue;
            }

            Scoreable connectLine = it.get(0);
            if(!(connectLine instanceof ConnectingLine))
            {
                continue;
            }

            ConnectingLine fline = (ConnectingLine) connectLine;
            if(linename.equals(fline.getName()))
            {
                return it;
            }
        }
        return null;
    }

    @Override
    public Object getItem(int position)
    {
        // On an empty list this returns null instead of failing. Otherwise the row itself may be
        // null if syncData converted an empty group.
        if(getCount() == 0)
        {
            return null;
        }

        return listViewDataScoreable.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Chooses the row type from the first page and builds or refreshes the matching holder. A new
     * taxi or event row is inflated and bound by ButterKnife; its pager is registered for
     * auto-play, sized, and given a page adapter. A recycled row refills the holder's data in
     * place and re-syncs its page adapter. Bus and metro rows go through getViewTransit.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // Stored for the listeners and animations, which have no other way to reach the list.
        this.parent = parent;

        int type = getItemViewType(position);
        SelectableList<ConnectingLine> data = null;
        if(type == TAXI_VIEW_TYPE)
        {
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.line_list_item_event, parent, false);
                TaxiViewHolder viewHolder = new TaxiViewHolder();
                ButterKnife.bind(viewHolder, convertView);
                registerAutoPlayViewPage(viewHolder.vp);

                fixHeightTaxiViewPager(viewHolder);

                // The page adapter is handed the holder itself. Refilling holder.data in place is
                // therefore what moves a recycled row to new content.
                viewHolder.data.clear();
                viewHolder.data.addAll((SelectableList<ConnectingLineTaxi>) getItem(position));
                HomePageLinePageAdapterTaxi adaptermm = new HomePageLinePageAdapterTaxi(mActivity, viewHolder);
                viewHolder.vp.setAdapter(adaptermm);
                viewHolder.pageIndicator.setViewPager(viewHolder.vp);
                viewHolder.vpAdapter = adaptermm;

                convertView.setTag(viewHolder);
            }
            else
            {
                TaxiViewHolder holder1 = (TaxiViewHolder) convertView.getTag();
                holder1.data.clear();
                holder1.data.addAll((SelectableList<ConnectingLineTaxi>) getItem(position));
                holder1.vpAdapter.syncData();
                holder1.vpAdapter.notifyDataSetChanged();
            }

            bindTaxiView((TaxiViewHolder) convertView.getTag(), (SelectableList<ConnectingLineTaxi>) getItem(position));
            ((TaxiViewHolder)convertView.getTag()).position = position;
            return convertView;
        } else if (type == EVENT_VIEW_TYPE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_list_item_event, parent, false);
                EventViewHolder viewHolder = new EventViewHolder();
                ButterKnife.bind(viewHolder, convertView);
                registerAutoPlayViewPage(viewHolder.vp);

                fixHeightEventViewPager(viewHolder);

                viewHolder.data.clear();
                viewHolder.data.addAll((SelectableList<EventCell>) getItem(position));
                HomePageLinePageAdapterEvent adaptermm = new HomePageLinePageAdapterEvent(mActivity, viewHolder);
                viewHolder.vp.setAdapter(adaptermm);
                viewHolder.pageIndicator.setViewPager(viewHolder.vp);
                viewHolder.vpAdapter = adaptermm;

                convertView.setTag(viewHolder);
            } else {
                EventViewHolder holder1 = (EventViewHolder) convertView.getTag();
                holder1.data.clear();
                holder1.data.addAll((SelectableList<EventCell>) getItem(position));
                holder1.vpAdapter.syncData();
                holder1.vpAdapter.notifyDataSetChanged();

                // ViewPager轮播刷新
                holder1.vp.resumeAutoPlay();
            }
            EventViewHolder holder2 = (EventViewHolder) convertView.getTag();
            // The event buttons follow the pager's current page rather than page 0, so a recycled
            // row keeps the buttons of the page it is showing.
            bindEventView(holder2, holder2.vp.getCurrentItem());
            holder2.position = position;

            // The toolbar is measured here so that enableFor can record its height for this
            // position before updateExpandable hides it with a negative margin.
            View itemToolbar = (View) holder2.funcDrawer;
            int width = parent.getWidth();
            int height = parent.getHeight();
            itemToolbar.measure(width, height);

            enableFor(holder2.vp, itemToolbar, position);
            itemToolbar.requestLayout();

            return convertView;
        } else {
            data = (SelectableList<ConnectingLine>) getItem(position);
            return getViewTransit(position, convertView, parent, type, data);
        }
    }

    /**
     * Builds or refreshes a bus or metro row. A new holder is made when there is no recycled view
     * or its tag is not a transit ViewHolder; the layout is picked by type, the buttons get the
     * shared listeners, and the pager gets a fixed height. Both paths then record in
     * transitViewHolderCache that this holder shows the current page's line, and the row is bound
     * for that line.
     */
    private View getViewTransit(final int position, View convertView, ViewGroup parent, int type, SelectableList<ConnectingLine> data) {
        ViewHolder holder;
        if(convertView == null || !(convertView.getTag() instanceof ViewHolder))
        {

            if(convertView != null && !(convertView.getTag() instanceof ViewHolder))
            {
                Timber.e("convertView.getTag() not instanceof StepViewHolder!!! " + convertView.getTag());
            }
            holder = new ViewHolder();

            if(type == METRO_VIEW_TYPE)
            {
                convertView = inflater.inflate(R.layout.line_list_item_metro, parent, false);
            }
            else
            {
                convertView = inflater.inflate(R.layout.line_list_item_bus, parent, false);
            }

            ButterKnife.bind(holder, convertView);

            holder.routeDetailButton.setOnClickListener(this.lineDetailListener);
            holder.walkNaviButton.setOnClickListener(this.lineNaviListener);
            holder.routeCollectButton.setOnClickListener(this.lineCollectListener);

            // With the bus-coming feature off, the reminder button and its spacer are hidden and
            // the button is disabled.
            if(!GalbevioSettings.BusComingEnable)
            {
                //hide coming button
                ViewUtils.setGone(holder.routeRemindButton, true);
                ViewUtils.setGone(holder.routeRemindSpace, true);

                holder.routeRemindButton.setEnabled(false);
                holder.routeRemindButton.setClickable(false);
            }
            holder.routeRemindButton.setOnClickListener(this.lineRemindListener);

            this.setupTransitViewPager(holder);

            holder.data.clear();
            // With null data the view is left untagged, so the next getView for it builds a fresh
            // holder again.
            if(data != null)
            {
                holder.data.addAll(data);
                HomePageLinePageAdapterTransit adaptermm = new HomePageLinePageAdapterTransit(mActivity, holder);
                holder.vp.setAdapter(adaptermm);
                holder.pageIndicator.setViewPager(holder.vp);
                holder.vpAdapter = adaptermm;
                convertView.setTag(holder);
            }
            else
            {
                Timber.e("station out of range");
            }

            // The holder is keyed by the unique key of the line on its current page, which is how
            // findTransitCache reaches it for a targeted refresh.
            if (!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size())
            {
                ConnectingLine toUpdate = holder.data.get(holder.vp.getCurrentItem());
                addTransitCache(toUpdate, holder);
            }
        }
        else
        {
            holder = (HomePageLineListAdapter.ViewHolder) convertView.getTag();
            holder.data.clear();
            holder.position = position;
            if(data != null)
            {
                holder.data.addAll(data);
                holder.vpAdapter.notifyDataSetChanged();
            }
            else
            {
                Timber.e("station out of range");
            }

            if (!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size())
            {
                ConnectingLine toUpdate = holder.data.get(holder.vp.getCurrentItem());
                updateTransitCache(toUpdate, holder);
            }
        }
        holder.position = position;

        // The line to bind is read again from the adapter's row at the pager's current page. Taxi
        // pages and out-of-range indexes bind nothing.
        SelectableList<Scoreable> item = (SelectableList<Scoreable>) getItem(position);
        int vpCurrentPosition = holder.vp.getCurrentItem();
        Scoreable carOrLine = GalbevioUtils.isEmpty(item)?null
                :vpCurrentPosition<item.size()?item.get(holder.vp.getCurrentItem()):null;

        if((carOrLine instanceof ConnectingLine) && !(carOrLine instanceof ConnectingLineTaxi))
        {
            ConnectingLine connectLine = (ConnectingLine) carOrLine;
            Timber.d("bindTransitView " + connectLine == null?"":(connectLine.getName() + "@position " + position));

            bindTransitView(holder, connectLine);
        }
        return convertView;
    }

    private void registerAutoPlayViewPage(AutoPlayViewPager vp) {
        this.autoPlayViewPagers.add(vp);
    }

    private void unRegisterAutoPlayViewPage(AutoPlayViewPager vp) {
        this.autoPlayViewPagers.remove(vp);
    }

    private void bindTaxiView(TaxiViewHolder holder, SelectableList<ConnectingLineTaxi> current)
    {
    }

    /**
     * Keeps at most one key per holder: the holder's earlier entry, from before it was recycled to
     * another line, is removed before it is stored under the new line's key. Example: a holder
     * showing key A that is rebound to B leaves only B mapped to it, so refreshes for A then miss.
     */
    private void addTransitCache(ConnectingLine line, ViewHolder holder)
    {
        if(transitViewHolderCache.values().contains(holder))
        {
            // 去除缓存中已经回收到CovertView的数据
            transitViewHolderCache.values().remove(holder);
        }
        this.transitViewHolderCache.put(line.getUniqueKey(), holder);
    }

    /**
     * Same steps as addTransitCache. It is also called when the user swipes to another page of the
     * row.
     */
    private void updateTransitCache(ConnectingLine line, ViewHolder holder)
    {
        if(transitViewHolderCache.values().contains(holder))
        {
            // 去除缓存中已经回收到CovertView的数据
            transitViewHolderCache.values().remove(holder);
        }
        this.transitViewHolderCache.put(line.getUniqueKey(), holder);
    }

    /**
     * Returns null when no cached row shows the line; targeted refreshes then do nothing.
     */
    private ViewHolder findTransitCache(ConnectingLine line) {
        return this.transitViewHolderCache.get(line.getUniqueKey());
    }

    /**
     * Maps a line's unique key to the transit holder showing it. It is filled by getViewTransit
     * and by page swipes, read by the targeted refreshes and getLinesInScope, and cleared in
     * onDestroy.
     */
    HashMap<String, ViewHolder> transitViewHolderCache = new HashMap<>();

    /**
     * Applies the line's colours, the reminder icon and the toolbar's open state to a transit row.
     * The walk button's tag is set to the holder here, which lineNaviListener needs. Colours are
     * recomputed only when the theme colour differs from the one stored in the holder.
     */
    private void bindTransitView(final ViewHolder holder, ConnectingLine current)
    {
        if (current != null)
        {
            holder.walkNaviButton.setTag(holder);

            int busThemeColor = GalbevioSettings.getLineThemeColor(current);
            int lineTintColor = GalbevioSettings.getLineTintColor(current);

            if(holder.busThemeColor != busThemeColor)
            {
                holder.busThemeColor = busThemeColor;
                String theme_colour = GalbevioColorUtils.colorIntToColorHex(holder.busThemeColor);
                String tint_colour = GalbevioColorUtils.colorIntToColorHex(lineTintColor);

                // Each placeholder is replaced by the line's colour as a hex string. A template
                // that yields no colour leaves the current background in place.
                HashMap<String, String> variableColors = new HashMap<>();
                variableColors.put("$line_theme_color",theme_colour);
                variableColors.put("$line_tint_color",tint_colour);

                Integer barColor = GalbevioColorUtils.parseGalbevioColor(toolbarColorConfig,variableColors);
                if(barColor != null)
                {
                    holder.funcDrawer.setBackgroundColor(barColor);
                }
                Integer backgroundColor  = GalbevioColorUtils.parseGalbevioColor(transitItemBackGroundConfig,variableColors);
                if(backgroundColor!=null)
                {
                    holder.listItemLayout.setBackgroundColor(backgroundColor);
                }
            }
        }

        // This runs even when current is null, so the reminder icon and the toolbar state still
        // follow the holder's current page.
        updateRemindIcon(holder);

        /**
         * 测量底部toolbar的高度，用于展开和收起
         */
        View itemToolbar = (View) holder.funcDrawer;
        int width = parent.getWidth();
        int height = parent.getHeight();
        itemToolbar.measure(width, height);

        enableFor(holder.vp, itemToolbar, holder.position);
        itemToolbar.requestLayout();
    }

    /**
     * The remind button is shown only if real time is switched on and a bus that can be reminded
     * exists: one with an integer time over 120 and not the first bus without a time.
     */
    private void updateRemindIcon(final ViewHolder holder) {
        if (holder.vp.getCurrentItem() >= holder.data.size())
        {
            return;
        }

        ConnectingLine selectedLine = holder.data.get(holder.vp.getCurrentItem());

        if(selectedLine == null)
        {
            return;
        }

        // Cached real-time data replaces the page's own line when present, so the check uses the
        // latest buses.
        ConnectingLine realTimeLine = CarManager.getInstance().getCachedRealTimeBuses(selectedLine);
        if(realTimeLine != null)
        {
            selectedLine = realTimeLine;
        }

        RealTimeBus realTimeBus = null;

        if(selectedLine.getRealTimeBuses() == null || !GalbevioSettings.isRealTimeEnable())
        {
            realTimeBus = null;
        }
        else
        {
            // Example: times of 90, then missing, then 300 skip the first, reset to none on the
            // second and pick the third, so the button shows. A time that is present but not an
            // integer is passed over without changing the choice.
            for(RealTimeBus tmpCar : selectedLine.getRealTimeBuses())
            {
                if(tmpCar.hasTime())
                {
                    if(ValidationUtils.isInteger(tmpCar.getTime()))
                    {
                        if(Double.valueOf(tmpCar.getTime()) <= 120)
                        {
                            // 两分钟以内到站的车不能设置提醒
                        }
                        else
                        {
                            // showComingReminderCreateDialogOrEditDialog checks this line for an
                            // existing reminder.
                            tmpCar.setLine(selectedLine);
                            realTimeBus = tmpCar;
                            break;
                        }
                    }
                }
                else
                {
                    realTimeBus = null;
                }
            }
        }

        if(realTimeBus == null)
        {
            ViewUtils.setGone(holder.routeRemindButton, true);
            ViewUtils.setGone(holder.routeRemindSpace, true);
        }
        else
        {
            ViewUtils.setGone(holder.routeRemindButton, false);
            ViewUtils.setGone(holder.routeRemindSpace, false);
        }
    }

    /**
     * Measured height of one transit page. setupTransitViewPager computes it once, and every
     * transit pager shares it.
     */
    Integer fixHeight = null;

    /**
     * Gives the taxi pager a fixed height at full width: 320 pixels when the display density is
     * exactly 560 dpi, otherwise the line_list_item_taxi_height dimension. The pager's layout
     * params are replaced with FrameLayout ones.
     */
    private void fixHeightTaxiViewPager(TaxiViewHolder holder)
    {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height;
        if (BootstrapApplication.getInstance().getResources().getDisplayMetrics().densityDpi == 560)
        {
            height = 320;
        }
        else
        {
            height = BootstrapApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.line_list_item_taxi_height);
        }
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        holder.vp.setLayoutParams(lp);
    }

    /**
     * Sizes the event pager the same way as the taxi pager, using the event dimension. It also
     * adds the page listener that rebinds the event buttons; since it runs only for newly inflated
     * rows, each event pager gets one such listener.
     */
    private void fixHeightEventViewPager(EventViewHolder holder)
    {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height;
        if (BootstrapApplication.getInstance().getResources().getDisplayMetrics().densityDpi == 560)
        {
            height = 320;
        }
        else
        {
            height = BootstrapApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.line_list_item_event_height);
        }
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        holder.vp.setLayoutParams(lp);

        holder.vp.addOnPageChangeListener(new OnPageChangeListenerEvent(holder));
    }

    /**
     * Returns the current-page line of every holder in the cache, skipping holders with no data or
     * an out-of-range page. The order follows the HashMap, not the list.
     */
    public List<ConnectingLine> getLinesInScope()
    {
        List<ConnectingLine> in = new ArrayList<>();
        Collection<ViewHolder> vhs = transitViewHolderCache.values();
        for (ViewHolder vh: vhs)
        {
            if (!GalbevioUtils.isEmpty(vh.data) && vh.vp.getCurrentItem() < vh.data.size())
            {
                in.add(vh.data.get(vh.vp.getCurrentItem()));
            }
        }
        return in;
    }

    /**
     * Fills an event row's toolbar for one page: the background comes from the page's theme
     * colour, then up to four button slots are filled. An unparseable theme colour falls back to
     * opaque black. If the page index is out of range or some data is null, binding stops at the
     * failing step, the stack trace is printed, and earlier changes stay in place.
     */
    private void bindEventView(EventViewHolder holder, int position)
    {
        RuntimeException ex = null;
        try
        {
            EventCell selectedItem = holder.data.get(position);
            String theme_colour = selectedItem.getTheme_colour();
            String tint_colour = selectedItem.getTint_colour();

            Integer theme_colour_rgb = GalbevioColorUtils.parseGalbevioColor(theme_colour, null);
            Integer tint_colour_rgb = GalbevioColorUtils.parseGalbevioColor(tint_colour, null);
            if(theme_colour_rgb == null)
            {
                theme_colour_rgb = 0xFF000000;
            }
            if(tint_colour_rgb == null)
            {
                tint_colour_rgb = 0xFFFFFFFF;
            }

            List<EventButton> buttons = selectedItem.getButtons();
            holder.funcDrawer.setBackgroundColor(theme_colour_rgb);

            holder.buttonLayout1.setTag(null);
            holder.buttonLayout1.setTag(null);
            holder.buttonLayout1.setTag(null);
            holder.buttonLayout1.setTag(null);

            // Slot n is shown with its spacer when there are at least n buttons; otherwise both
            // are hidden. Example: two buttons show slots 1 and 2 and hide slots 3 and 4 with
            // their spacers.
            if(buttons.size() >= 1) {
                ViewUtils.setGone(holder.buttonLayout1, false);
                ViewUtils.setGone(holder.buttonSpace1, false);
                EventButton eventButton1 = buttons.get(0);
                holder.buttonLayout1.setTag(eventButton1);

                holder.buttonLayout1.setOnClickListener(this.eventButtonOnLickListener);

                // TODO 检查渐变、单色、本地图标的加载
                drawSingleOutletButtonOfEvent(eventButton1, holder.buttonImage1, holder.buttonText1);
            } else {
                ViewUtils.setGone(holder.buttonLayout1, true);
                ViewUtils.setGone(holder.buttonSpace1, true);
            }

            if (buttons.size() >= 2) {
                EventButton eventButton2 = buttons.get(1);
                holder.buttonLayout2.setTag(eventButton2);

                holder.buttonLayout2.setOnClickListener(this.eventButtonOnLickListener);

                drawSingleOutletButtonOfEvent(eventButton2, holder.buttonImage2, holder.buttonText2);
                ViewUtils.setGone(holder.buttonLayout2, false);
                ViewUtils.setGone(holder.buttonSpace2, false);
            } else {
                ViewUtils.setGone(holder.buttonLayout2, true);
                ViewUtils.setGone(holder.buttonSpace2, true);
            }

            if (buttons.size() >= 3) {
                EventButton eventButton3 = buttons.get(2);
                holder.buttonLayout3.setTag(eventButton3);

                holder.buttonLayout3.setOnClickListener(this.eventButtonOnLickListener);

                drawSingleOutletButtonOfEvent(eventButton3, holder.buttonImage3, holder.buttonText3);
                ViewUtils.setGone(holder.buttonLayout3, false);
                ViewUtils.setGone(holder.buttonSpace3, false);
            } else {
                ViewUtils.setGone(holder.buttonLayout3, true);
                ViewUtils.setGone(holder.buttonSpace3, true);
            }

            if (buttons.size() >= 4) {
                EventButton eventButton4 = buttons.get(3);
                holder.buttonLayout4.setTag(eventButton4);

                holder.buttonLayout4.setOnClickListener(this.eventButtonOnLickListener);

                drawSingleOutletButtonOfEvent(eventButton4, holder.buttonImage4, holder.buttonText4);
                ViewUtils.setGone(holder.buttonLayout4, false);
                ViewUtils.setGone(holder.buttonSpace4, false);
            } else {
                ViewUtils.setGone(holder.buttonLayout4, true);
                ViewUtils.setGone(holder.buttonSpace4, true);
            }
        } catch (IndexOutOfBoundsException e) {
            ex = e;
        } catch (NullPointerException e) {
            ex = e;
        }
        if (ex != null)
        {
            ex.printStackTrace();
            return;
        }
    }

    private void drawSingleOutletButtonOfEvent(EventButton eventButton, ImageView buttonImage, TextView buttonText)
    {
        if (eventButton == null || buttonImage == null)
        {
            return;
        }
        String iconUrl = eventButton.getIcon();

        // TODO! according to local icon configuration , hide or show text
        if(ValidationUtils.isUrl(iconUrl))
        {
            int index = iconUrl.lastIndexOf(".");
            if(index >= 0)
            {
                String imageUrl = iconUrl.substring(0, index) + "@3x" + iconUrl.substring(index);

                loadImageToTextViewBackground(imageUrl, buttonImage);
                ViewUtils.setGone(buttonImage, false);
                ViewUtils.setGone(buttonText, true);
            }
        }
        else if(!GalbevioUtils.isEmpty(eventButton.getName()))
        {
            String name = eventButton.getName();
            ViewUtils.setGone(buttonImage, true);
            ViewUtils.setGone(buttonText, false);
            buttonText.setText(name);
        }
        else
        {
            Timber.e("unexpected data in event cell button");
        }
    }

    /**
     * Loads the image through a SafeAsyncTask. call() saves it through CachedImageUtils and
     * returns the file path, and onSuccess sets it on the ImageView only when a String path came
     * back.
     */
    private void loadImageToTextViewBackground(String imageUrl, final ImageView buttonImage)
    {
        SafeAsyncTask task = new SafeAsyncTask()
        {
            @Override public Object call() throws Exception
            {
                String filePath = CachedImageUtils.saveImageFile(imageUrl);
                return filePath;
            }

            @Override protected void onSuccess(Object o) throws Exception
            {
                super.onSuccess(o);
                if(o instanceof String)
                {
                    String filepath = (String) o;
                    buttonImage.setImageDrawable(new BitmapDrawable(filepath));
                }
            }
        };
        task.execute();
    }

    /**
     * Sizes a transit pager to the natural height of one page layout, measured once with
     * unspecified specs and cached in fixHeight. Existing page listeners are cleared first, so a
     * holder never ends up with two OnPageChangeListenerTransit instances.
     */
    private void setupTransitViewPager(ViewHolder holder)
    {
        if(fixHeight == null)
        {
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.line_list_item_viewpage, holder.vp, false);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            inflate.measure(widthMeasureSpec, heightMeasureSpec);
            fixHeight = inflate.getMeasuredHeight();
        }

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixHeight);
        holder.vp.setLayoutParams(lp);

        holder.vp.clearOnPageChangeListeners();
        holder.vp.addOnPageChangeListener(new OnPageChangeListenerTransit(holder));
    }

    /**
     * Rebinds the event toolbar's buttons whenever the pager lands on another page.
     */
    private class OnPageChangeListenerEvent implements ViewPager.OnPageChangeListener
    {
        private final EventViewHolder holder;

        OnPageChangeListenerEvent(EventViewHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            EventCell selectedItem;
            if(position >= holder.data.size())
            {
                selectedItem = null;
            }
            else
            {
                selectedItem = holder.data.get(position);
            }
            if(selectedItem != null)
            {
                // Landing on a page that cannot expand closes an open toolbar and forgets the open
                // position, because toggleView would route that page's tap to its outlet instead
                // of closing the toolbar.
                if("false".equals(selectedItem.getExpandable()) && holder.funcDrawer.getVisibility() == View
                        .VISIBLE)
                {
                    lastOpenPosition = -1;
                    animateView(holder.funcDrawer, 1);
                }
                bindEventView(holder, position);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    /**
     * Keeps a transit row's reminder icon, stored selection and cache entry in step with its
     * visible page.
     */
    private class OnPageChangeListenerTransit implements ViewPager.OnPageChangeListener
    {

        private final ViewHolder holder;

        public OnPageChangeListenerTransit(ViewHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // If the page has no real-time buses but CarManager has cached some, the page adapter
            // is told to redraw so the new data appears.
            ConnectingLine originLine = holder.data.get(position);
            if(GalbevioUtils.isEmpty(originLine.getRealTimeBuses()))
            {

                ConnectingLine cachedLine = CarManager.getInstance().getCachedRealTimeBuses(originLine);
                if(cachedLine != null && !GalbevioUtils.isEmpty(cachedLine.getRealTimeBuses()))
                {
                    Timber.d(cachedLine.getName()+cachedLine.getUniqueKey()+" has new realtime data, start to notify ");
                    holder.vpAdapter.notifyDataSetChanged();
                }
            }
            // The selection is stored in the holder's data list. The cache is then re-keyed to the
            // line now on screen, so targeted refreshes reach this holder under its new line.
            holder.data.setSelectPosition(position);

            updateRemindIcon(holder);
            updateTransitCache(holder.data.get(holder.vp.getCurrentItem()), holder);
       }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    private void setLinePositionInArray(String lineName, Integer position)
    {
        linesPositionMap.put(lineName, position);
    }

    private Integer getLinePositionInArray(String lineName)
    {
        return linesPositionMap.get(lineName);
    }


    public int getAnimationDuration()
    {
        return animationDuration;
    }

    /**
     * True while some row's toolbar is open, as tracked by lastOpenPosition.
     */
    public boolean isAnyItemExpanded()
    {
        return lastOpenPosition != -1;
    }

    /**
     * Restores a freshly bound row's toolbar state and attaches the tap listener to its pager.
     * lastOpen follows recycling: it is dropped when this toolbar view now shows another position,
     * and it is taken over when this view shows the open position. A position's toolbar height is
     * recorded only on its first bind, from the measure done just before this call.
     */
    private void enableFor(final View button, final View hiddenToolBar, final int position)
    {
        if(hiddenToolBar == lastOpen && position != lastOpenPosition)
        {
            lastOpen = null;
        }
        if(position == lastOpenPosition)
        {
            lastOpen = hiddenToolBar;
        }
        int height = viewHeights.get(position, -1);
        if(height == -1)
        {
            viewHeights.put(position, hiddenToolBar.getMeasuredHeight());
            updateExpandable(hiddenToolBar, position);
        }
        else
        {
            updateExpandable(hiddenToolBar, position);
        }
        button.setOnTouchListener(onTouchListener);
    }

    /**
     * Needs LinearLayout params on the toolbar. A closed toolbar is hidden and given a bottom
     * margin of minus its recorded height; for example, a 120-pixel toolbar gets -120. An open
     * toolbar is visible with a margin of 0.
     */
    private void updateExpandable(View target, int position)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
        if(openItems.get(position))
        {
            target.setVisibility(View.VISIBLE);
            params.bottomMargin = 0;
        }
        else
        {
            target.setVisibility(View.GONE);
            params.bottomMargin = 0 - viewHeights.get(position);
        }
    }

    /**
     * Runs the expand (type 0) or collapse (type 1) animation for animationDuration. After an
     * expand inside a ListView, the list scrolls by the toolbar's bottom coordinate when the
     * toolbar is not visible at all, or when its visible part ends exactly at the list's visible
     * bottom.
     */
    private void animateView(View target, final int type)
    {
        Animation anim = new ExpandCollapseAnimation(target, type);
        anim.setDuration(getAnimationDuration());
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(type == 0 && (HomePageLineListAdapter.this.parent instanceof
                        ListView))
                {
                    ListView listView = (ListView) (HomePageLineListAdapter.this.parent);

                    int movement = target.getBottom();
                    Rect r = new Rect();
                    boolean visible = target.getGlobalVisibleRect(r);

                    Rect r2 = new Rect();
                    listView.getGlobalVisibleRect(r2);

                    if(!visible)
                    {
                        listView.smoothScrollBy(movement, listAnimationDuration);
                    }
                    else if(r2.bottom == r.bottom)
                    {
                        listView.smoothScrollBy(movement, listAnimationDuration);
                    }
                }
            }
        });
        target.startAnimation(anim);
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    /**
     * The type is chosen from the first page of the row. Taxi is checked before the general
     * ConnectingLine test, and a ConnectingLine is metro or bus as CarManager.isMetro decides. An
     * empty adapter, a null or empty row, an unknown class, or an exception inside the check gives
     * UNKNOWN_VIEW_TYPE.
     */
    @Override
    public int getItemViewType(int position)
    {
        Collection<?> item = null;
        int type = UNKNOWN_VIEW_TYPE;
        if(getCount() == 0)
        {
            return type;
        }

        item = (Collection<?>) getItem(position);
        try
        {
            if(!GalbevioUtils.isEmpty(item))
            {
                Object object = item.iterator().next();
                if(object instanceof ConnectingLineTaxi)
                {
                    type = TAXI_VIEW_TYPE;
                } else if (object instanceof ConnectingLine)
                {
                    ConnectingLine line = (ConnectingLine) object;
                    type = CarManager.getInstance().isMetro(line) ? METRO_VIEW_TYPE : BUS_VIEW_TYPE;
                } else if (object instanceof EventCell) {
                    type = EVENT_VIEW_TYPE;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Rebinds and redraws only the row whose holder is cached under this line's key. A line not on
     * screen is ignored rather than triggering a full rebuild.
     */
    public void notifyDataSetChanged(ConnectingLine line)
    {
        ViewHolder cachedViewhold = findTransitCache(line);
        if(cachedViewhold != null)
        {
            bindTransitView(cachedViewhold, line);
            cachedViewhold.vpAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the cached row's pager to the given page with a smooth scroll and rebinds the row with
     * the given line; a cache miss only logs. When the page actually changes,
     * OnPageChangeListenerTransit also updates the selection and the cache.
     */
    public void syncFromDetailLineInfo(ConnectingLine line, int selection)
    {
        ViewHolder cachedViewhold = findTransitCache(line);
        if(cachedViewhold != null)
        {
            cachedViewhold.vp.setCurrentItem(selection, true);
            Timber.e("notifyDataSetChanged cache hit    for unique key:  " + line.getUniqueKey());
            bindTransitView(cachedViewhold, line);
        }
        else
        {
            Timber.e("notifyDataSetChanged cache missed for unique key:  " + line.getUniqueKey());
        }
    }

    /**
     * Bookkeeping for the throttle in notifyDataSetChanged; notifyDataSetChangedImmediate updates
     * all three.
     */
    Long lastNotifyTime;
    Integer lastNotifyCount;
    private int notifyCount = 0;
    /**
     * Throttles full refreshes. A changed row count, or one of the first two refreshes, goes
     * through at once. After that, a call made while the delayed task is running is dropped, since
     * that task refreshes when it finishes; otherwise the call either refreshes now or starts the
     * task, which sleeps 500 ms and then refreshes.
     */
    @Override
    public void notifyDataSetChanged()
    {
        long now = System.currentTimeMillis();
        if (lastNotifyCount == null)
        {
            lastNotifyCount = getCount();
        }
        // getCount only changes inside syncData, while lastNotifyCount is taken just before it.
        // The check therefore compares the row count before and after the latest rebuild. Example:
        // a rebuild that went from 3 rows to 4 makes the next call refresh at once, which then
        // stores 4.
        if(lastNotifyCount != getCount())
        {
            notifyDataSetChangedImmediate();
            return;
        }
        if(delayNotifyDataSetChangedTask == null)
        {
            delayNotifyDataSetChangedTask = new SafeAsyncTask()
            {

                @Override public Object call() throws Exception
                {
                    Thread.sleep(500);
                    return null;
                }

                @Override protected void onSuccess(Object o) throws Exception
                {
                    super.onSuccess(o);
                    HomePageLineListAdapter.this.notifyDataSetChangedImmediate();
                }
            };
        }
        // notifyCount only grows, so after two refreshes every later call takes the throttled path
        // below unless the row count changed.
        if(notifyCount < 2)
        {
            notifyDataSetChangedImmediate();
        }
        else if(!delayNotifyDataSetChangedTask.isRunning())
        {
            if(lastNotifyTime == null)
            {
                lastNotifyTime = now;
            }

            if((now - lastNotifyTime) < 500)
            {
                delayNotifyDataSetChangedTask.execute();
            }
            else
            {
                notifyDataSetChangedImmediate();
            }
        }
    }

    /**
     * Records the refresh for the throttle, then rebuilds the rows with syncData before calling
     * the platform notify. getCount and getItem read listViewDataScoreable, so the list then reads
     * the rebuilt rows.
     */
    public void notifyDataSetChangedImmediate()
    {
        long now = SystemClock.elapsedRealtime();
        lastNotifyCount = getCount();
        lastNotifyTime = now;
        notifyCount++;
        syncData();
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds the row list from dataWrapper: one row per entry of mLines in the map's key order,
     * then one row holding all event cells. The rows are then stably sorted by first-page compare
     * score, highest first, with null or empty rows scoring 0. Example: first-page scores of 9, 5
     * and 12 end up ordered 12, 9, 5.
     */
    private void syncData()
    {
        this.listViewDataScoreable.clear();

        if(!dataWrapper.mLines.isEmpty())
        {
            for(Iterator<String> keyItr = dataWrapper.mLines.keySet().iterator(); keyItr.hasNext(); )
            {
                String key = keyItr.next();
                SelectableList<ConnectingLine> connectingLines = dataWrapper.mLines.get(key);
                SelectableList<Scoreable> scoreables = connectlistToScoreableList(connectingLines);
                this.listViewDataScoreable.add(scoreables);
            }
        }
        if(!dataWrapper.eventCells.isEmpty())
        {
            this.listViewDataScoreable.add(connectlistToScoreableList(dataWrapper.eventCells));
        }
        Collections.sort(this.listViewDataScoreable, new Comparator<SelectableList<Scoreable>>()
        {
            @Override
            public int compare(SelectableList<Scoreable> lhs, SelectableList<Scoreable> rhs)
            {
                return (GalbevioUtils.isEmpty(rhs) ? 0 : rhs.get(0).getCompareScore()) - (GalbevioUtils.isEmpty(lhs) ? 0
                        : lhs.get(0).getCompareScore());    // 降序
            }

            @Override
            public boolean equals(Object object)
            {

                return super.equals(object);
            }
        });
    }

    /**
     * Copies the pages into a new list typed for the row list and keeps the selected position. A
     * null or empty input gives null, not an empty list.
     */
    public static SelectableList<Scoreable> connectlistToScoreableList(SelectableList<? extends Scoreable>
                                                                               connectingLines)
    {
        SelectableList<Scoreable> result;
        if(GalbevioUtils.isEmpty(connectingLines))
        {
            result = null;
        }
        else
        {
            result = new SelectableList<>(connectingLines.size());

            for(Scoreable line : connectingLines)
            {
                result.add(line);
            }
        result.setSelectPosition(connectingLines.getSelectPosition());
        }

        return result;
    }

    /**
     * Keeps only the EventCell pages, in order, and copies the selected position unchanged. A null
     * or empty input gives null.
     */
    public static SelectableList<EventCell> scoreableListToCelllist(SelectableList<Scoreable>
                                                                               connectingLines)
    {
        SelectableList<EventCell> result;
        if(GalbevioUtils.isEmpty(connectingLines))
        {
            result = null;
        }
        else
        {
            result = new SelectableList<>(connectingLines.size());

            for(Scoreable line : connectingLines)
            {
                if(line instanceof EventCell)
                {
                    result.add((EventCell) line);
                }
            }
            result.setSelectPosition(connectingLines.getSelectPosition());
        }

        return result;
    }

    /**
     * Same as scoreableListToCelllist, but keeps only the ConnectingLine pages.
     */
    public static SelectableList<ConnectingLine> scoreableListToConnectlist(SelectableList<Scoreable>
                                                                               connectingLines)
    {
        SelectableList<ConnectingLine> result;
        if(GalbevioUtils.isEmpty(connectingLines))
        {
            result = null;
        }
        else
        {
            result = new SelectableList<>(connectingLines.size());

            for(Scoreable line : connectingLines)
            {
                if(line instanceof ConnectingLine)
                {
                    result.add((ConnectingLine) line);
                }
            }
            result.setSelectPosition(connectingLines.getSelectPosition());
        }

        return result;
    }

    /**
     * Holder for taxi rows. Only the pager and the indicator are bound from the layout, and
     * getView sets position on every call.
     */
    public static final class TaxiViewHolder implements Serializable
    {
        public ConnectingLineTaxi.TaxiType taxiType;

        public View callText;

        public SelectableList<ConnectingLineTaxi> data = new SelectableList<>();

        @Bind(R.id.vp_pages)
        public AutoPlayViewPager vp;

        @Bind(R.id.circle_page_indicator)
        public CirclePageIndicator pageIndicator;

        public HomePageLinePageAdapterTaxi vpAdapter;
        public int position;
    }

    /**
     * Holder for event rows, kept in the row view's tag. data holds the row's event cells,
     * refilled on each bind, and position stays -1 until the first getView.
     */
    public static final class EventViewHolder implements Serializable
    {
        @Bind(R.id.func_drawer)
        public ViewGroup funcDrawer;

        @Bind(R.id.list_item_layout_home_page)
        public ViewGroup listItemLayout;

        public SelectableList<EventCell> data = new SelectableList<>();

        @Bind(R.id.vp_pages)
        public AutoPlayViewPager vp;

        @Bind(R.id.circle_page_indicator)
        public CirclePageIndicator pageIndicator;

        public HomePageLinePageAdapterEvent vpAdapter;

        @Bind(R.id.button_text_1)
        public TextView buttonText1;
        @Bind(R.id.button_image_1)
        public ImageView buttonImage1;
        @Bind(R.id.button_layout_1)
        public ViewGroup buttonLayout1;

        @Bind(R.id.button_text_2)
        public TextView buttonText2;
        @Bind(R.id.button_image_2)
        public ImageView buttonImage2;
        @Bind(R.id.button_layout_2)
        public ViewGroup buttonLayout2;

        @Bind(R.id.button_text_3)
        public TextView buttonText3;
        @Bind(R.id.button_image_3)
        public ImageView buttonImage3;
        @Bind(R.id.button_layout_3)
        public ViewGroup buttonLayout3;

        @Bind(R.id.button_text_4)
        public TextView buttonText4;
        @Bind(R.id.button_image_4)
        public ImageView buttonImage4;
        @Bind(R.id.button_layout_4)
        public ViewGroup buttonLayout4;

        @Bind(R.id.button_space1)
        public View buttonSpace1;

        @Bind(R.id.button_space2)
        public View buttonSpace2;

        @Bind(R.id.button_space3)
        public View buttonSpace3;

        @Bind(R.id.button_space4)
        public View buttonSpace4;

        public int position = -1;
    }

    /**
     * Holder for bus and metro rows, found again through the row's tag or through
     * transitViewHolderCache. busThemeColor stores the colour last applied, so bindTransitView can
     * skip repainting.
     */
    public static final class ViewHolder implements Serializable
    {
        @Bind(R.id.func_drawer)
        public ViewGroup funcDrawer;

        @Bind(R.id.list_item_layout_home_page)
        public ViewGroup listItemLayout;

        @Bind(R.id.route_detail_button)
        public ImageView routeDetailButton;

        @Bind(R.id.walk_navi_button)
        public ImageView walkNaviButton;

        @Bind(R.id.walk_navi_space)
        public View walkNavispace;

        @Bind(R.id.route_remind_button)
        public ImageView routeRemindButton;

        @Bind(R.id.route_remind_space)
        public View routeRemindSpace;

        @Bind(R.id.route_collect_button)
        public ImageView routeCollectButton;

        public int busThemeColor = -1;

        public SelectableList<ConnectingLine> data = new SelectableList<>();

        @Bind(R.id.vp_pages)
        public ViewPager vp;

        @Bind(R.id.circle_page_indicator)
        public CirclePageIndicator pageIndicator;

        public HomePageLinePageAdapterTransit vpAdapter;
        public int position = -1;
    }

    /**
     * A single tap on a row's pager toggles the toolbar of the view that onTouchListener recorded
     * last.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            toggleView(HomePageLineListAdapter.this.lastTouchedView);
            return true;
        }
    }

    /**
     * Unregisters the receiver, empties the row cache, dismisses any open dialog and stops auto-play.
     */
    public void onDestroy()
    {
        // Nulling the receiver makes a second call skip the unregister, which would throw for a
        // receiver that is no longer registered.
        if(mActivity != null && mReceiver != null)
        {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (this.transitViewHolderCache != null) {
            transitViewHolderCache.clear();
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Stops every pager in autoPlayViewPagers.
        for (AutoPlayViewPager autoplay : this.autoPlayViewPagers) {
            autoplay.stopAutoPlayTask();
        }
    }

    /**
     * Pauses every pager registered by getView; resumeAllAutoPlay resumes the same set.
     */
    public void pauseAllAutoPlay() {
        if (!this.autoPlayViewPagers.isEmpty()) {
            for (AutoPlayViewPager autoplay: this.autoPlayViewPagers) {
                autoplay.pauseAutoPlay();
            }
        }
    }

    public void resumeAllAutoPlay() {
        if (!this.autoPlayViewPagers.isEmpty()) {
            for (AutoPlayViewPager autoplay: this.autoPlayViewPagers) {
                autoplay.resumeAutoPlay();
            }
        }
    }
}
