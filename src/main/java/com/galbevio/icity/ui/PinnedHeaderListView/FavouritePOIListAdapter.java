/*
 * Shows favourite places in a pinned-header list of exactly two partitions: home and work first,
 * then the other saved places. setAdapterData builds those partitions, fills gaps with placeholder
 * entries and passes them to the base PinnedHeaderAdapter, which then asks for row and header
 * views. Rows are SwipeLayouts whose edit, remove and content views share three click listeners
 * given to the constructor, and bindView tags those views with the row's POI. An empty
 * saved-places section shows one placeholder row with id -1, drawn from a separate layout that has
 * no holder.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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

import com.daimajia.swipe.SwipeLayout;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * list adapter,
 * 分组展示：家和公司 ＋ 常用位置
 */
@SuppressLint("UseSparseArrays")
public class FavouritePOIListAdapter extends PinnedHeaderAdapter<FavouritePositionPOI> implements Filterable {

    protected LayoutInflater mInflater;
    protected ArrayList<View> mViewList;

    public FavouritePOIListAdapter(LayoutInflater inflater, List<FavouritePositionPOI> pois, View.OnClickListener editListener, View.OnClickListener removeListener, View.OnClickListener clickListener) {
        // The base class gets the inflater's context; setAdapterData can run before the other
        // fields are set because it only builds partitions.
        super(inflater.getContext());
        setAdapterData(pois);
        mViewList = new ArrayList<View>();
        mInflater = inflater;
        this.editListener = editListener;
        this.removeListener = removeListener;
        this.clickListener = clickListener;
    }

    public void setAdapterData(List<FavouritePositionPOI> friends) {
        FavouritePositionPOI homePOI = null;
        FavouritePositionPOI wordPOI = null;
        List<FavouritePositionPOI> topList = new ArrayList<FavouritePositionPOI>();
        List<FavouritePositionPOI> bottomList = new ArrayList<FavouritePositionPOI>();
        List<List<FavouritePositionPOI>> positions = new ArrayList<List<FavouritePositionPOI>>();
        // Only HOME, WORK and COMMON entries are kept. With several HOME or WORK entries the last
        // one wins, and entries of any other type are dropped.
        for (FavouritePositionPOI p : friends) {
            if (p.getPoiType() == FavouritePositionPOI.FavouritePOIType.HOME) {
                homePOI = p;
            } else if (p.getPoiType() == FavouritePositionPOI.FavouritePOIType.WORK) {
                wordPOI = p;
            } else if (p.getPoiType() == FavouritePositionPOI.FavouritePOIType.COMMON) {
                bottomList.add(p);
            }
        }
        // A missing home or work entry gets a placeholder named with the localised home or company
        // string, so the top partition always has two rows.
        if (homePOI == null) {
            homePOI = new FavouritePositionPOI();
            homePOI.setName(BootstrapApplication.getInstance().getResources().getString(R.string.home));
            homePOI.setPoiType(FavouritePositionPOI.FavouritePOIType.HOME);
        }

        if (wordPOI == null) {
            wordPOI = new FavouritePositionPOI();
            wordPOI.setName(BootstrapApplication.getInstance().getResources().getString(R.string.company));
            wordPOI.setPoiType(FavouritePositionPOI.FavouritePOIType.WORK);
        }

        topList.add(homePOI);
        topList.add(wordPOI);

        // 当前无常用位置，添加空视图
        if (bottomList.isEmpty()) {
            FavouritePositionPOI nullP = new FavouritePositionPOI();
            nullP.setPoiType(FavouritePositionPOI.FavouritePOIType.COMMON);
            // Id -1 marks this placeholder; newView and bindView both check for it.
            nullP.setId(-1l);
            bottomList.add(nullP);
        }

        // Partition 0 holds home and work and partition 1 the saved places; bindHeaderView relies
        // on this order.
        positions.add(topList);
        positions.add(bottomList);
        updateCollection(positions);
    }

    @Override
    protected View newView(Context context, int partition, List<FavouritePositionPOI> item,
                           int position, ViewGroup parent) {
        FavouritePositionPOI poi = item.get(position);
        View view;
        // The placeholder row uses the empty layout and gets no holder, so its tag stays null and
        // bindView skips it.
        if (poi != null && poi.getPoiType() == FavouritePositionPOI.FavouritePOIType.COMMON && poi.getId() != null && poi.getId() == -1l) {
            view = mInflater.inflate(R.layout.favourite_poi_list_item_empty, parent, false);
        } else {
            view = mInflater.inflate(R.layout.favourite_poi_list_item, parent, false);
            final ViewHolder vh = new ViewHolder();
            newSetTag(view, vh, position, item);
            view.setTag(vh);
        }

        return view;
    }

    @Override
    protected void bindView(View v, int partition, List<FavouritePositionPOI> item, int position) {
        // Null for the empty placeholder row.
        ViewHolder vh = (ViewHolder) v.getTag();

        if (vh != null) {
            FavouritePositionPOI positionPOI = item.get(position);

            vh.data = positionPOI;
            // Each clickable view carries the POI in its tag, so a shared listener given the
            // clicked view can read which entry it belongs to.
            vh.editText.setTag(positionPOI);
            vh.removeText.setTag(positionPOI);
            vh.contentFrame.setTag(positionPOI);

            // Rows for the id -1 placeholder are left as inflated; any other row can swipe only
            // when its POI has an id.
            if (positionPOI.getId() == null || positionPOI.getId() != -1l) {
                if (positionPOI.getId() == null) {
                    vh.inflatedView.setSwipeEnabled(false);
                } else {
                    vh.inflatedView.setSwipeEnabled(true);
                }

                // COMMON rows show the address as given. Home and work fall back to the not_set
                // string when the address is null or empty, and any other type is logged and the
                // row cleared.
                if (positionPOI.getPoiType() == FavouritePositionPOI.FavouritePOIType.COMMON) {
                    vh.icon.setImageResource(R.drawable.icon_search_collection);
                    vh.name.setText(positionPOI.getName());
                    vh.description.setText(positionPOI.getLocationAddress());
                } else {
                    if (positionPOI.getPoiType() == FavouritePositionPOI.FavouritePOIType.HOME) {
                        vh.icon.setImageResource(R.drawable.icon_search_home);
                        vh.name.setText(positionPOI.getName());
                        String address = positionPOI.getLocationAddress();
                        if (address != null && !address.isEmpty()) {
                            vh.description.setText(address);
                        } else {
                            vh.description.setText(R.string.not_set);
                        }
                    } else if (positionPOI.getPoiType() == FavouritePositionPOI.FavouritePOIType.WORK) {
                        vh.icon.setImageResource(R.drawable.icon_search_company);
                        vh.name.setText(positionPOI.getName());
                        String address = positionPOI.getLocationAddress();
                        if (address != null && !address.isEmpty()) {
                            vh.description.setText(address);
                        } else {
                            vh.description.setText(R.string.not_set);
                        }
                    } else {
                        Timber.e("unexpected type " + (positionPOI.getPoiType() == null ? "null" : positionPOI.getPoiType().name()));
                        vh.icon.setImageDrawable(null);
                        vh.name.setText("");
                        vh.description.setText("");
                    }
                }
                // The divider is hidden on the last row of each partition; in the two-row top
                // partition, position 1 hides it.
                ViewUtils.setInvisible(vh.divider, position == item.size() - 1);
            }
        }
    }

    @Override
    protected View newHeaderView(Context context, int partition, List<FavouritePositionPOI> item, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.poi_result_pinned_header_view, parent, false);
        // The tag holds the index TextView that bindHeaderView sets.
        view.setTag(view.findViewById(R.id.index));
        return view;
    }

    @Override
    protected void bindHeaderView(View view, int partition, List<FavouritePositionPOI> item) {
        Object tag = view.getTag();
        // Titles follow the partition order built in setAdapterData: 0 is home and company, 1 is
        // the saved places.
        if (partition == 0) {
            ((TextView) tag).setText(R.string.home_and_company);
        } else if (partition == 1) {
            ((TextView) tag).setText(R.string.position);
        }
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Nothing to do here
        return null;
    }

    @Override
    protected void bindView(View view, int position, FavouritePositionPOI item) {
    }

    /**
     * Builds the section indexer for the grouped partitions.
     */
    @Override
    protected SectionIndexer updateIndexer(CompositeAdapter.Partition<FavouritePositionPOI>[] partition) {
        return new FriendSectionIndexer<FavouritePositionPOI>(partition);
    }

    /**
     * 更新 Pinned Header 的标题
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The pinned header's tag caches its index TextView, text colours and background after the
        // first call.
        PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
        if (cache == null) {
            cache = new PinnedHeaderCache();
            cache.titleView = (TextView) header.findViewById(R.id.index);
            cache.textColor = cache.titleView.getTextColors();
            cache.background = header.getBackground();
            header.setTag(cache);
        }

        // Both branches show the indexer's section title unchanged; a section of -1 leaves the
        // header as it was.
        int section = getSectionForPosition(position);
        if (section != -1) {
            if (section == 0) {
                String title = (String) getSectionIndexer().getSections()[section];
                cache.titleView.setText(title);
            } else if (section > 0) {
                String title = (String) getSectionIndexer().getSections()[section];
                cache.titleView.setText(title);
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
     * Remembers the item view, binds the holder's views and sets the click listeners.
     */
    protected void newSetTag(View view, ViewHolder vh, int position, List<FavouritePositionPOI> list) {
        // The row root must be a SwipeLayout; otherwise only an error is logged, and the holder's
        // views and listeners stay unset.
        if (!(view instanceof SwipeLayout)) {
            Timber.e("newSetTag crashed !!!! because view is not instanceof Swipelayout, " + (view == null ? "null" : view.toString()));
        } else {
            // Each view is recorded once, and not at all after destroy has set the list to null.
            if (mViewList != null) {
                if (!mViewList.contains(view)) {
                    mViewList.add(view);
                }
            }
            ButterKnife.bind(vh, view);

            // The root itself is kept so bindView can turn swiping on or off.
            vh.inflatedView = (SwipeLayout) view;

            vh.editText.setOnClickListener(editListener);
            vh.removeText.setOnClickListener(removeListener);
            vh.contentFrame.setOnClickListener(clickListener);
        }
    }

    /**
     * Empties and releases the recorded row views.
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
     * Shared by every row; newSetTag assigns them to the edit, remove and content views.
     */
    private View.OnClickListener editListener, removeListener, clickListener;

    /**
     * Holder for list item views
     */
    public static class ViewHolder {
        public int position = -1;
        @Bind(R.id.result_name) public TextView name;
        @Bind(R.id.result_description) public TextView description;
        @Bind(R.id.result_icon) public ImageView icon;
        @Bind(R.id.result_divider) public View divider;
        @Bind(R.id.edit_text) public TextView editText;
        @Bind(R.id.remove_text) public TextView removeText;
        @Bind(R.id.content_frame) public ViewGroup contentFrame;

        public SwipeLayout inflatedView;
        /**
         * POI last bound to this row.
         */
        public FavouritePositionPOI data;
    }


}
