/*
 * Feeds a ListView with the stations of one bus line and draws each row as a route marker, a
 * connector bar and the stop name. getView inflates or reuses a row, reads the ListView's checked
 * state and the current line's station index, then passes everything to bindView. bindView picks
 * the marker bitmap, shows or hides the live-bus icon and styles the text. Realtime bus positions
 * live in realTimeBusInfos, which callers change through clearRealTimeData and addRealTimeData;
 * rows only show the change once the list asks for its views again.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LineStationAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Activity mActivity;
    /**
     * The wrapper carries busLineInfo, which holds the station list, and currentLine, which holds
     * the station index and theme colour.
     */
    private final LineDetailActivity.BusLineResponseWrapper data;
    /**
     * Buses here are matched to rows by stop distance in bindView; addRealTimeData appends, so two
     * calls without clearRealTimeData keep both batches.
     */
    public List<RealTimeBus> realTimeBusInfos = new ArrayList<RealTimeBus>();

    public LineStationAdapter(Activity activity, LineDetailActivity.BusLineResponseWrapper data) {
        this.mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.data = data;
    }

    @Override
    public int getCount() {
        // Returns 0 whenever the wrapper, its line info or the station list is missing, so the
        // list shows no rows instead of failing.
        return data == null || data.busLineInfo == null || data.busLineInfo.getStation_list() == null ? 0 : data.busLineInfo.getStation_list().size();
    }

    @Override
    public Object getItem(int i) {
        return data != null ? data.busLineInfo.getStation_list().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A row view and its holder are built only once; a recycled row arrives with its holder
        // already in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.station_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.stationImage = ((ImageView) convertView.findViewById(R.id.station_iv));
            holder.stationNameText = ((TextView) convertView.findViewById(R.id.station_name_tv));
            holder.connect = convertView.findViewById(R.id.connect_view);
            holder.realTimeIcon = (CircleImageView) convertView.findViewById(R.id.real_time_icon);
            // The multiply filter is applied only at inflation because it is the same for every
            // row, and recycled rows keep it.
            int color = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_list_tint_color);
            ColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            holder.realTimeIcon.setColorFilter(cf);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        BusLineInfo.Station stationData = (BusLineInfo.Station) getItem(position);
        // A null station ends binding early and returns the row untouched, so it may still show a
        // recycled station.
        if (stationData == null) {
            Timber.e("errors when inflate list item in " + getClass().getSimpleName());
            return convertView;
        }

        boolean checked = false;
        if(viewGroup instanceof ListView) {
            ListView tmpListView = (ListView) viewGroup;
            // Checked positions are indexed in ListView coordinates, which count header views, so
            // the adapter position is shifted: with one header, adapter row 0 is list position 1.
            checked = tmpListView.getCheckedItemPositions().get(tmpListView.getHeaderViewsCount() + position);
            if(checked) {
                Timber.e("got checked item at position "+position);
            }
        }

        // Rows compare their own idx with the current station index: with index 5, idx 5 is
        // current, 0 to 4 are passed and later ones are ahead.
        int tartgetIndex = data.currentLine.getStation_index();
        boolean isCurrent = stationData.idx == tartgetIndex;
        boolean isPassed = stationData.idx < tartgetIndex;
        int tintColor = GalbevioSettings.getLineThemeColor(data.currentLine);
        bindView(stationData, holder, position, checked, isCurrent, isPassed, tintColor);

        return convertView;
    }

    /**
     * Paints one row: the first row gets a theme-coloured end marker, the last a red one with its
     * connector hidden, and middle rows either the current-station icon or a marker whose look
     * depends on the checked flag.
     */
    public void bindView(BusLineInfo.Station data, ViewHolder holder, int position, boolean checked, boolean isCurrent, boolean isPassed, int tintColor) {
        boolean isLastItem = position == getCount() - 1;
        holder.connect.setBackgroundColor(tintColor);
        int common = mActivity.getResources().getDimensionPixelSize(R.dimen.dot_radius_in_map_list);
        // Marker radius is the dot dimension plus 6 px: with a 10 px dimension, innerR is 14 and
        // outR 16.
        int innerR = common + 4;
        int outR = innerR + 2;
        if (position == 0) {
            Bitmap endStation = ViewUtils.drawDoubleCircle(
                    tintColor,
                    outR,
                    false,
                    0,
                    0);

            holder.stationImage.setImageBitmap(endStation);
            // Visibility is restored because a recycled last row left its connector INVISIBLE.
            if (holder.connect.getVisibility() != View.VISIBLE) {
                holder.connect.setVisibility(View.VISIBLE);
            }
        } else if (isLastItem) {
            holder.connect.setVisibility(View.INVISIBLE);

            Bitmap endStation = ViewUtils.drawDoubleCircle(
                    Color.RED,
                    outR,
                    false,
                    0,
                    0);

            holder.stationImage.setImageBitmap(endStation);
        } else {
            if (isCurrent) {
                // Picasso loads the icon into the ImageView, replacing any bitmap a recycled row
                // showed.
                Picasso.with(mActivity).load(R.drawable.icon_recent_site).into(holder.stationImage);
            } else {
                Bitmap midStation = ViewUtils.drawDoubleCircle(tintColor, !checked);

                holder.stationImage.setImageBitmap(midStation);
            }
            if (holder.connect.getVisibility() != View.VISIBLE) {
                holder.connect.setVisibility(View.VISIBLE);
            }
        }

        boolean hasRealtimeBus = false;
        if(!realTimeBusInfos.isEmpty()) {
            for (RealTimeBus car : realTimeBusInfos) {
                // A bus matches this row when the current station index minus its stop distance
                // equals the row's one-based position: with index 8 and stopdis 3, the match is
                // position 4. The first match is enough, hence the break.
                if ((position + 1) == (this.data.currentLine.getStation_index() - Integer.valueOf(car.getStopdis()))) {
                    hasRealtimeBus = true;
                    if (GalbevioSettings.isDebug()) {
                        Timber.e("gocha a realtime car, list position is " + position + ", cur station index is " + this.data.currentLine.getStation_index() + ", car.getStopdis" + car.getStopdis());
                    }
                    break;
                }
            }
        }
        if (hasRealtimeBus) {
            if (holder.realTimeIcon.getVisibility() != View.VISIBLE) {
                holder.realTimeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.realTimeIcon.getVisibility() != View.GONE) {
                holder.realTimeIcon.setVisibility(View.GONE);
            }
        }

        float textSizeInPX;
        // 当前站点字体变大
        boolean notified = false;
        // The current station gets the larger text; getDimensionPixelSize rounds that size to
        // whole pixels, while getDimension keeps the small size's fraction.
        if (isCurrent || notified) {
            textSizeInPX = BootstrapApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size);
        } else {
            textSizeInPX = BootstrapApplication.getInstance().getResources().getDimension(R.dimen.text_size_small);
        }
        // COMPLEX_UNIT_PX stops setTextSize from scaling the already converted pixel value a
        // second time.
        holder.stationNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPX);
        // Fake bold is set in both branches because a recycled row can carry the previous row's
        // paint setting.
        if (checked) {
            holder.stationNameText.getPaint().setFakeBoldText(true);
        } else {
            holder.stationNameText.getPaint().setFakeBoldText(false);
        }
        // Stations before the current one are greyed, the rest use the enabled colour.
        if (isPassed) {
            holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_disable));
        } else {
            holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_enable));
        }
        holder.stationNameText.setText(data.stop_name);

    }

    private Bitmap drawBusIcon(View connect) {
        return null;
    }

    public void addRealTimeData(List<RealTimeBus> longListMap) {
        realTimeBusInfos.addAll(longListMap);
    }

    public void clearRealTimeData() {
        realTimeBusInfos.clear();
    }

    /**
     * Caches the row's views so a recycled row skips the findViewById calls.
     */
    public static class ViewHolder {
        ImageView stationImage;
        TextView stationNameText;
        public List<ImageView> realTimeBusIcons;
        View connect;
        public ImageView realTimeIcon;
    }
}
