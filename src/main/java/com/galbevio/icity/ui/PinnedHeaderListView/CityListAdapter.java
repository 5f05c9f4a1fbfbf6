package com.galbevio.icity.ui.PinnedHeaderListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * list adapter,
 * 按照检索字母分组展示－－>分组头 ＋ 每组成员组成
 */
@SuppressLint("UseSparseArrays")
public class CityListAdapter extends PinnedHeaderAdapter<GalbevioCity> implements Filterable {

    protected LayoutInflater mInflater;
    /**
     * Holds every item view created through newSetTag, each added once; destroy clears it and
     * drops it.
     */
    protected ArrayList<View> mViewList;
    private View.OnClickListener skipListener;

    /**
     * Colours resolved lazily by setHeaderText; -1 means not yet loaded.
     */
    private int headerBackGround = -1;
    private int brightBlue = -1;

    /**
     * setAdapterData runs before mViewList and mInflater are set; it only builds partitions and
     * does not use them.
     */
    public CityListAdapter(Context context, List<GalbevioCity> friends, View.OnClickListener skipClickListener) {
        super(context);
        setAdapterData(friends);
        mViewList = new ArrayList<View>();
        if (context != null) {
            mInflater = LayoutInflater.from(context);
        }
        skipListener = skipClickListener;
    }

    public void setAdapterData(List<GalbevioCity> friends) {
        // Groups keep the order in which their keys first appear, and items keep their input order
        // within a group; nothing is sorted here. For example, keys B, A, B give two groups, [B,
        // B] then [A]. An empty list yields no partitions.
        HashMap<String, Integer> sortMap = new HashMap<String, Integer>();
        List<List<GalbevioCity>> sorted = new ArrayList<List<GalbevioCity>>();
        int group = 0;
        for (GalbevioCity friend : friends) {
            String key = String.valueOf(friend.getSearchKey());
            // sortMap maps each key to its group's index in sorted.
            if (sortMap.containsKey(key)) {
                group = sortMap.get(key);
                if (group <= sorted.size()-1) {
                    sorted.get(group).add(friend);
                }
            } else {
                List<GalbevioCity> list = new ArrayList<GalbevioCity>();
                sorted.add(list);
                group = sorted.size() - 1;
                sorted.get(group).add(friend);
                sortMap.put(key, group);
            }
        }
        updateCollection(sorted);
    }

    @Override
    protected View newView(Context context, int partition, List<GalbevioCity> item,
                           int position, ViewGroup parent) {
        // Each row gets a fresh holder whose views are bound once here; bindView later only reads
        // them from the tag.
        View view = mInflater.inflate(R.layout.city_list_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        newSetTag(view, holder, position, item);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View v, int partition, List<GalbevioCity> item, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        GalbevioCity cityModel = item.get(position);
        holder.city = cityModel;
        holder.name.setText(cityModel.getName());
        // Bit 0 means bike, bit 1 metro and bit 2 bus; a set bit tints the icon black, otherwise
        // grey. For example, a mask of 5 (binary 101) turns bike and bus on and metro off.
        int typeMask = cityModel.getTransitAvailability();
        boolean bike = (typeMask & 0x1) > 0;
        boolean metro = ((typeMask >> 1) & 0x1) > 0;
        boolean bus = ((typeMask >> 2) & 0x1) > 0;
        int colorOn = BootstrapApplication.getInstance().getResources().getColor(R.color.black);
        int colorOff = BootstrapApplication.getInstance().getResources().getColor(R.color.icon_disable_grey);
        if (bike) {
            holder.bike.setColorFilter(colorOn);
        } else {
            holder.bike.setColorFilter(colorOff);
        }

        if (metro) {
            holder.metro.setColorFilter(colorOn);
        } else {
            holder.metro.setColorFilter(colorOff);
        }

        if (bus) {
            holder.bus.setColorFilter(colorOn);
        } else {
            holder.bus.setColorFilter(colorOff);
        }
    }

    @Override
    protected View newHeaderView(Context context, int partition, List<GalbevioCity> item, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.city_list_item_pinned_header_view, parent, false);
        // The tag holds the header's index TextView for bindHeaderView.
        view.setTag(view.findViewById(R.id.index));
        return view;
    }

    @Override
    protected void bindHeaderView(View view, int partition, List<GalbevioCity> item) {
        Object tag = view.getTag();
        if (tag != null) {
            String headerText = "";
            // All items in a group share one search key, so the first item decides the header
            // text.
            GalbevioCity cityModel = ((List<GalbevioCity>) item).get(0);
            char firstChar = cityModel.getSearchKey();
            if (firstChar == '\u2605') {
                headerText =  BootstrapApplication.getInstance().getResources().getString(R.string.hot_citys);
            } else if (firstChar == '*') {
                headerText = BootstrapApplication.getInstance().getResources().getString(R.string.current_city);
            } else {
                headerText = String.valueOf(firstChar);
            }
            setHeaderText((TextView) tag, headerText);
        }
    }


    private void setHeaderText(TextView tv, CharSequence headerTextStr) {
        // Empty text leaves the TextView unchanged.
        if (!GalbevioUtils.isEmpty(headerTextStr)) {
            if (headerBackGround == -1){
                headerBackGround = BootstrapApplication.getInstance().getResources().getColor(R.color.default_background_color);
            }
            if (brightBlue == -1){
                brightBlue = BootstrapApplication.getInstance().getResources().getColor(R.color.brightBlue);
            }
            // The title is drawn in brightBlue and followed by ten underscores tinted with the
            // default background colour. With title A the text is A__________, and only A uses the
            // blue span.
            String postfixStr = "__________";
            SpannableString sbs = new SpannableString(headerTextStr + postfixStr);
            sbs.setSpan(new ForegroundColorSpan(brightBlue), 0, headerTextStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sbs.setSpan(new ForegroundColorSpan(headerBackGround), headerTextStr.length(), headerTextStr.length() + postfixStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(sbs);
        }
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Nothing to do here
        return null;
    }

    @Override
    protected void bindView(View view, int position, GalbevioCity item) {
    }

    /**
     * Builds the section indexer for the grouped partitions.
     */
    @Override
    protected SectionIndexer updateIndexer(CompositeAdapter.Partition<GalbevioCity>[] partition) {
        return new FriendSectionIndexer<GalbevioCity>(partition);
    }

    /**
     * 更新 Pinned Header 的标题
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The pinned header's tag caches its index TextView, original text colours and background;
        // the cache is created on the first call.
        PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
        if (cache == null) {
            cache = new PinnedHeaderCache();
            cache.titleView = (TextView) header.findViewById(R.id.index);
            cache.textColor = cache.titleView.getTextColors();
            cache.background = header.getBackground();
            header.setTag(cache);
        }

        int section = getSectionForPosition(position);
        if (section != -1) {
            if (section == 0 || section == 1) {
                String title = (String) getSectionIndexer().getSections()[section];
                String tempStr = String.valueOf('\u2605');
                if (tempStr.equals(title)) {
                    title = BootstrapApplication.getInstance().getResources().getString(R.string.hot_citys);
                } else {
                    tempStr = String.valueOf('*');
                    if (tempStr.equals(title)) {
                        title = BootstrapApplication.getInstance().getResources().getString(R.string.current_city);
                    }
                }
                setHeaderText(cache.titleView, title);
            } else if (section > 0) {
                String title = (String) getSectionIndexer().getSections()[section];
                setHeaderText(cache.titleView, title);
            }
        }
    }

    /**
     * Cache that configurePinnedHeader keeps in the pinned header view's tag.
     */
    class PinnedHeaderCache {
        TextView titleView;
        ColorStateList textColor;
        Drawable background;
    }

    /**
     * Remembers the item view and binds the holder's views.
     */
    protected void newSetTag(View view, ViewHolder vh, int position, List<GalbevioCity> list) {
        // contains keeps each view in the list only once; after destroy the list is null and views
        // are no longer recorded.
        if (mViewList != null) {
            if (!mViewList.contains(view)) {
                mViewList.add(view);
            }
        }

        // Fills the holder's @Bind fields from this row view; the skip listener is attached only
        // after those views exist.
        ButterKnife.bind(vh, view);

        vh.skipText.setOnClickListener(skipListener);
    }

    /**
     * Empties and releases the recorded views; afterwards newSetTag stops recording.
     */
    public void destroy() {
        if (mViewList != null) {
            mViewList.clear();
            mViewList = null;
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void onItemClick(String uid) {
    }

    /**
     * Holder for list item views
     */
    public static class ViewHolder {
        @Bind(R.id.city_name) public TextView name;
        @Bind(R.id.bus_icon) public ImageView bus;
        @Bind(R.id.bike_icon) public ImageView bike;
        @Bind(R.id.metro_icon) public ImageView metro;
        @Bind(R.id.skip_layout) public View skipText;

        /**
         * City last bound to this row, set by bindView.
         */
        public GalbevioCity city;
    }

}
