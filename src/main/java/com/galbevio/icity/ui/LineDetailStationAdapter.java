/*
 * Drives the station list of a line detail screen. Each row shows one station of the line held in
 * the BusLineResponseWrapper, with a start, end, current, reminded, checked or plain marker,
 * connector bars in the theme color, a real-time bus icon and a reminder toggle. getView inflates
 * and prepares a ViewHolder once per new row view. bindView then decides each part by comparing
 * the station's idx with the current line's station index, and by checking the buses added through
 * addRealTimeData, the single checked position and the reminder found through
 * BusArrivingReminderManager. Tapping the toggle checks that row, flips its reminder and calls
 * notifyDataSetChanged, so every row redraws.
 */
package com.galbevio.icity.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class LineDetailStationAdapter extends BaseAdapter {
    public static final String REFRESH_STATION_UI_ACTION = "com.galbevio.icityREFRESH_STATION_UI_ACTION";
    /**
     * When false, bindView hides the reminder toggle on every row before any other reminder rule
     * is checked.
     */
    boolean enableRemind = true;
    /**
     * Entries accumulate across addRealTimeData calls until clearRealTimeData empties the list.
     * bindView scans all of them for each row.
     */
    public List<RealTimeBus> realTimeBusInfos = new ArrayList<RealTimeBus>();
    private final LayoutInflater inflater;
    private final LineDetailActivity.BusLineResponseWrapper data;
    private final ListView listView;
    private final BootstrapActivity mActivity;
    /**
     * Passed to bindView as the tint on every bind, but applied to the real-time icon only when a
     * row view is first inflated in getView.
     */
    @ColorInt int mThemeColor;
    int common_r;
    int startTintColor;
    int endTintColor;
    BusArrivingReminderManager busArrivingReminderManager;

    public LineDetailStationAdapter(BootstrapActivity activity, LineDetailActivity.BusLineResponseWrapper data, @ColorInt int themeColor, ListView listView, boolean enableRemind) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.data = data;
        this.listView = listView;
        mThemeColor = themeColor;
        common_r = mActivity.getResources().getDimensionPixelSize(R.dimen.dot_radius_in_map_list);
        startTintColor = mActivity.getResources().getColor(R.color.line_detail_list_start_color);
        endTintColor = mActivity.getResources().getColor(R.color.line_detail_list_end_color);
        busArrivingReminderManager = BusArrivingReminderManager.getInstance();
        this.enableRemind = enableRemind;
    }

    @Override
    public int getCount() {
        // Returns zero when the wrapper, its line info or its station list is missing, so the list
        // then shows no rows.
        return (data != null && data.busLineInfo != null && data.busLineInfo.getStation_list() != null) ? data.busLineInfo.getStation_list().size() : 0;

    }

    @Override
    public Object getItem(int position) {
        // Only data is checked for null here, so call this only for positions below getCount.
        return data != null ? data.busLineInfo.getStation_list().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the station's stop_id, or 0 when the item is not a Station.
        long stop_id = 0;
        Object item = getItem(position);
        if (item instanceof BusLineInfo.Station) {
            BusLineInfo.Station station = (BusLineInfo.Station) item;
            stop_id = station.stop_id;
        }
        return stop_id;
    }

    private int CHECKED_ITEM_VIEW_TYPE = 0x00;
    private int UNCHECKED_ITEM_VIEW_TYPE = 0x00;

    /**
     * Returns six types, checked in this order: 0 first row, 1 last row, 2 current station, 3
     * checked, 4 passed, 5 any other. For example, in a 5-station list position 4 gives 1 even
     * when it is the current station.
     */
    @Override
    public int getItemViewType(int position) {
        //TODO change to enum constants
        return position == 0 ? 0 : ((position == getCount() - 1) ? 1 : (isCurrentPosition(position) ? 2 : (isItemChecked(position) ? 3 : (isPassedStation(position) ? 4 : 5))));
    }

    /**
     * Must equal the number of values getItemViewType can return, which run from 0 to 5.
     */
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row view is inflated only when the list has none to recycle. The holder, the theme
        // filter and border on the real-time icon, and the toggle's click listener are set up once
        // here and kept when the row is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.line_detail_station_item, parent, false);
            ViewHolder holder = new ViewHolder();
            ButterKnife.bind(holder, convertView);
            convertView.setTag(holder);

            ColorFilter cf = new PorterDuffColorFilter(mThemeColor, PorterDuff.Mode.MULTIPLY);
            holder.realTimeIcon.setColorFilter(cf);
            holder.realTimeIcon.setBorderColor(mThemeColor);

            View.OnClickListener reminderToggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is the toggle's tag, so the handler reads the row's current
                    // position, station and line from it. Captured values would go stale once the
                    // row is recycled for another position.
                    if (v.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        LineDetailStationAdapter.this.setItemChecked(holder.position, true);
                        // If this station already has a reminder, it is removed. Otherwise all
                        // reminders are removed before the new one is added, so this path leaves
                        // exactly one reminder.
                        boolean isUnderReminding = busArrivingReminderManager.isUnderReminding(holder.lineOfStation, holder.station);
                        if (isUnderReminding) {
                            busArrivingReminderManager.removeReminder(holder.lineOfStation, holder.station);
                        } else {
                            busArrivingReminderManager.removeAllReminders();
                            busArrivingReminderManager.addBusArrivingReminder(holder.lineOfStation, holder.station, mActivity);
                        }
                        // Redraws every row, so the marker, the toggle image and the greyed names
                        // follow the new reminder.
                        LineDetailStationAdapter.this.notifyDataSetChanged();
                    }
                }
            };
            holder.reminderToggle.setTag(holder);
            holder.reminderToggle.setOnClickListener(reminderToggleListener);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        // Updated on every bind, because a recycled view may have shown another position.
        holder.position = position;
        // A null station is only logged, and the row keeps whatever it showed before.
        if (station == null) {
            Timber.e("errors when inflate list item in " + this.getClass().getSimpleName());
        } else {
            holder.station = station;
            // The toggle handler uses this line to add or remove reminders.
            holder.lineOfStation = this.data.currentLine;

            boolean checked = false;
            // The checked state comes from this adapter's own map, not from the ListView's choice
            // state. The parent type only affects logging.
            if (parent instanceof ListView) {
                ListView parentList = (ListView) parent;
                checked = isItemChecked(position);
                if (checked) {
                    Timber.v("got checked item at position " + position);
                }
            } else {
                Timber.e("invalid parent " + parent);
            }
            boolean isCurrent = isCurrentPosition(position);
            boolean isPassed = isPassedStation(position);
            bindView(station, holder, position, checked, isCurrent, isPassed, mThemeColor);
        }
        return convertView;
    }

    /**
     * A station counts as passed when its idx is set (not -1) and lower than the current line's
     * station index. For example, with index 5, stations with idx 1 to 4 are passed and idx 5 is
     * current.
     */
    private boolean isPassedStation(int position) {
        boolean result = false;
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        if (data != null && data.currentLine != null && station != null) {
            // a station index of -1 is invalid
            if (station.idx != -1) {
                int targetIndex = data.currentLine.getStation_index();
                if (station.idx < targetIndex) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Unlike isPassedStation, this does not exclude an idx of -1, so that idx matches a current
     * line whose station index is also -1.
     */
    private boolean isCurrentPosition(int position) {
        boolean result = false;
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        if (data != null && data.currentLine != null && station != null) {
            int targetIndex = data.currentLine.getStation_index();
            if (station.idx == targetIndex) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Keys are list positions, so the checked mark belongs to a position rather than to a station.
     */
    private HashMap<Integer, Boolean> positionIsChecked = new HashMap<Integer, Boolean>();

    private boolean isItemChecked(int position) {
        // A position that was never set reads as unchecked.
        Boolean isChecked = positionIsChecked.get(position);
        return isChecked == null ? false : isChecked;
    }

    public void setItemChecked(int position, boolean isChecked) {
        // the map could hold several checked items, but only one is used, so it is cleared first
        positionIsChecked.clear();
        positionIsChecked.put(position, isChecked);
    }

    /**
     * Sets every visible part of the row on each call, because rows are recycled. Here data is the
     * station; the adapter's wrapper is reached as this.data. Nothing happens when the list is
     * empty.
     */
    public void bindView(BusLineInfo.Station data, final ViewHolder holder, final int position, boolean checked, boolean isCurrent, boolean isPassed, @ColorInt int tintColor) {
        if (getCount() > 0) {
            boolean isFirstItem = position == 0 ? true : false;
            boolean isLastItem = position == getCount() - 1 ? true : false;
            int r = common_r;
            int innerR = r + 4;
            int	outerR = innerR + 2;
            Integer notifyIndex = getNotifyIndex(holder.lineOfStation);
            // Only the first station under a reminder counts as notified. For example, if
            // getNotifyIndex returns 7, only position 7 gets the alarm marker and the larger text.
            boolean isNotified = notifyIndex == null ? false : notifyIndex.equals(position);

            // First and last rows always show the start or end icon and hide their outer
            // connector, whatever their current, checked or reminder state.
            if (isFirstItem) {
                ViewUtils.setInvisible(holder.connectViewBefore, true);
                ViewUtils.setInvisible(holder.connectViewAfter, false);
                holder.stationImage.setImageResource(R.drawable.icon_starting_point);
            } else if (isLastItem) {
                ViewUtils.setInvisible(holder.connectViewBefore, false);
                ViewUtils.setInvisible(holder.connectViewAfter, true);
                holder.stationImage.setImageResource(R.drawable.icon_end_point);
            } else {
                // Middle rows choose one marker in priority order: current station, then a
                // reminder on a station not yet passed, then checked, then plain.
                if (isCurrent) {
                    holder.stationImage.setImageResource(R.drawable.icon_recent_site_1);
                    holder.stationImage.setColorFilter(tintColor);
                } else if (!isPassed && isNotified) {
                    holder.stationImage.setImageResource(R.drawable.icon_alarm_dot_1);
                    holder.stationImage.setColorFilter(tintColor);
                } else if (checked) {
                    holder.stationImage.setImageResource(R.drawable.icon_site_choice_1);
                    holder.stationImage.setColorFilter(tintColor);
                } else {
                    holder.stationImage.setImageResource(R.drawable.icon_site_1);
                    holder.stationImage.setColorFilter(tintColor);
                }
                ViewUtils.setInvisible(holder.connectViewBefore, false);
                ViewUtils.setInvisible(holder.connectViewAfter, false);
            }


            // tint the background of connect view
            holder.connectViewBefore.setBackgroundColor(tintColor);
            holder.connectViewAfter.setBackgroundColor(tintColor);

            boolean hasRealtimeBus = false;
            if (!realTimeBusInfos.isEmpty()) {
                for (RealTimeBus car : realTimeBusInfos) {
                    // A bus counts only when its stopdis parses as an integer. Zero or a negative
                    // value is treated as one stop away.
                    if (ValidationUtils.isInteger(car.getStopdis())) {
                        Integer stopDistanceInt = Integer.valueOf(car.getStopdis());
                        if (stopDistanceInt <= 0) {
                            stopDistanceInt = 1;
                        }
                        // For this source the station's own idx is compared. For example, a
                        // current index of 8 and a stopdis of 3 mark the station with idx 5.
                        if (this.data.busLineInfo.getSourceType() == BusLineInfo.SourceType.Galbevio) {
                            // the index is based on one
                            if (holder.station.idx == this.data.currentLine.getStation_index() - stopDistanceInt) {
                                hasRealtimeBus = true;
                                if (GalbevioSettings.isDebug()) {
                                    Timber.e("gocha a realtime car, list position is " + position + ", cur station index is " + this.data.currentLine.getStation_index() + ", car.getStopdis" + car.getStopdis());
                                }
                                // One matching bus is enough to show the icon, so the scan stops
                                // here.
                                break;
                            }
                        } else {
                            // other sources: the list position is based on zero
                            if (position + 1 == this.data.currentLine.getStation_index() - stopDistanceInt) {
                                hasRealtimeBus = true;
                                if (GalbevioSettings.isDebug()) {
                                    Timber.e("gocha a realtime car, list position is " + position + ", cur station index is " + this.data.currentLine.getStation_index() + ", car.getStopdis" + car.getStopdis());
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (hasRealtimeBus) {
                ViewUtils.setGone(holder.realTimeIcon, false);
            } else {
                ViewUtils.setGone(holder.realTimeIcon, true);
            }
            // Current and reminded stations get the slightly larger text. getDimensionPixelSize
            // rounds to whole pixels, while getDimension keeps the fraction.
            float textSizeInPX = (isCurrent || isNotified) ? BootstrapApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size_a_little_small) : BootstrapApplication.getInstance().getResources()
                    .getDimension(R.dimen.text_size_small);
            holder.stationNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPX);
            // Both branches set the flag, because a recycled row keeps its paint.
            if (checked) {
                holder.stationNameText.getPaint().setFakeBoldText(true);
            } else {
                holder.stationNameText.getPaint().setFakeBoldText(false);
            }

            // The toggle shows only when this adapter allows reminders, the global setting is on,
            // the line is not a metro line, and the station is neither passed nor current.
            if (!(this.enableRemind)) {
                ViewUtils.setGone(holder.reminderToggle, true);
            } else if (GalbevioSettings.BusArrivingEnable && !(CarManager.getInstance().isMetro(this.data.currentLine)) && !isPassed && !isCurrent) {  // metro lines get no bus arriving reminder
                ViewUtils.setGone(holder.reminderToggle, false);
                if (isNotified) {
                    holder.reminderToggle.setColorFilter(tintColor);
                    holder.reminderToggle.setImageResource(R.drawable.icon_alarm_switch_open);
                } else {
                    holder.reminderToggle.setColorFilter(Color.GRAY);
                    holder.reminderToggle.setImageResource(R.drawable.icon_alarm_switch_shut);
                }
            } else {
                ViewUtils.setGone(holder.reminderToggle, true);
            }

            // Names turn grey for passed stations and for every station after the reminded one.
            // For example, with a reminder at position 7, positions 8 onward are grey.
            if (!isPassed && (notifyIndex == null || position <= notifyIndex)) {
                holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_enable));
            } else {
                holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_disable));
            }
            holder.stationNameText.setText(data.stop_name);
            holder.stationImage.invalidate();
        }

    }


    /**
     * Scans stations from the top and returns the first position under a reminder for the given
     * line, or null when there is none. Every bindView call runs this full scan.
     */
    @Nullable
    private Integer getNotifyIndex(@NonNull ConnectingLine lineOfStation) {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            if (item instanceof BusLineInfo.Station) {
                BusLineInfo.Station station = (BusLineInfo.Station) getItem(i);
                boolean isNotified = busArrivingReminderManager.isUnderReminding(lineOfStation, station);
                if (isNotified) {
                    return i;
                }
            }
        }
        return null;
    }

    private Bitmap drawBusIcon(View connect) {
        return null;
    }


    /**
     * Appends to the current buses rather than replacing them. The adapter does not redraw here,
     * so rows change only after notifyDataSetChanged.
     */
    public void addRealTimeData(List<RealTimeBus> longListMap) {
        realTimeBusInfos.addAll(longListMap);
    }

    public void clearRealTimeData() {
        realTimeBusInfos.clear();
    }

    /**
     * Takes effect on the next bind, for tints only. The real-time icon filter of rows that
     * already exist keeps the color set in getView.
     */
    public void setThemeColor(@ColorInt int themeColor) {
        mThemeColor = themeColor;
    }

    /**
     * Holds one row's bound views, plus the station, line and position last bound, which the
     * reminder toggle reads through its tag.
     */
    public static class ViewHolder {
        @Bind(R.id.station_name_tv) TextView stationNameText;
        @Bind(R.id.station_iv) ImageView stationImage;
        @Bind(R.id.station_connect_view_before) View connectViewBefore;
        @Bind(R.id.station_connect_view_after) View connectViewAfter;
        @Bind(R.id.real_time_icon) public CircleImageView realTimeIcon;
        @Bind(R.id.reminder_toggle) public ImageView reminderToggle;
        public BusLineInfo.Station oldstation;
        public BusLineInfo.Station station;
        public ConnectingLine lineOfStation;
        /**
         * The row's position as of the last getView, which the toggle listener passes to
         * setItemChecked.
         */
        int position;
    }


}
