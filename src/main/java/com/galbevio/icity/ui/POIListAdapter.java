/*
 * Shows POI search results as a sectioned list with pinned headers, where each row can be swiped
 * to reveal actions that save the place as a favourite or plan a route to it. The constructor
 * hands the results to setAdapterData, which groups them by section name and passes the groups to
 * the base adapter as partitions. newView inflates a row, binds a ViewHolder and wires the click
 * listeners, and bindView refills that holder with the current result. The same holder is the tag
 * of the row and of each clickable child, so a click handler reaches the result it acts on through
 * it. buildDestinationPOI and buildFavouriteDialog both turn the result's origin data, either a
 * map SDK PoiInfo or a bus station, into a location.
 */
package com.galbevio.icity.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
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

import com.baidu.mapapi.search.core.PoiInfo;
import com.daimajia.swipe.SwipeLayout;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.PinnedHeaderListView.CompositeAdapter;
import com.galbevio.icity.ui.PinnedHeaderListView.FriendSectionIndexer;
import com.galbevio.icity.ui.PinnedHeaderListView.PinnedHeaderAdapter;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

@SuppressLint("UseSparseArrays")
public class POIListAdapter extends PinnedHeaderAdapter<POIResult> implements
		Filterable {

    /**
     * Used to inflate the favourite dialog, read its strings and start route planning; onDestroy
     * sets it to null.
     */
    private GalbevioActivity mHostActivity;
    /**
     * Holds each row view made by newView, added at most once through newSetTag; destroy clears it
     * and sets it to null.
     */
    protected ArrayList<View> mViewList;
    protected LayoutInflater mInflater;

	/**
	 * Kept as the same list object that was passed in, and grouped into partitions only when
	 * setAdapterData runs.
	 */
	private final List<POIResult> mPoiResults;
	private final View.OnClickListener mPoiResultListener;
	private View.OnClickListener skipListener;

	public POIListAdapter(GalbevioActivity activity, List<POIResult> poiResults,
			View.OnClickListener listener) {
		super(activity);
        mHostActivity = activity;
		mPoiResults = poiResults;
		setAdapterData(mPoiResults);
        mViewList = new ArrayList<View>();
        // A null activity leaves mInflater null, and both newView and newHeaderView inflate
        // through it.
        if (activity != null) {
			mInflater = LayoutInflater.from(activity);
		}
		
		// Attached to the content frame of every row, whose tag is the row's ViewHolder.
		mPoiResultListener = listener;
	}

	// Groups results into partitions by section name, in order of first appearance.
	public void setAdapterData(List<POIResult> friends) {
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		List<List<POIResult>> friendList = new ArrayList<List<POIResult>>();
		for (POIResult friend: friends) {
			// String.valueOf turns a null section name into the text "null", so such results share
			// one partition instead of failing.
			String first = String.valueOf(friend.getSectionName());
			if (alphaIndexer.containsKey(first)) {
				int pos = alphaIndexer.get(first);
				if (pos <= friendList.size() - 1) {
					friendList.get(pos).add(friend);
				}
			} else {
				// For results in sections A, B, A this gives partitions [first, third] and
				// [second], keeping first-seen section order and the original order inside each
				// partition.
				friendList.add(new ArrayList<POIResult>());
				int pos2 = friendList.size() - 1;
				friendList.get(pos2).add(friend);
				alphaIndexer.put(first, pos2);
			}
		}
		updateCollection(friendList);
	}

	@Override
	protected View newView(Context context, int partition,
                           List<POIResult> partitionData, int positionInPartition, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.poi_result_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
		// Flat position is partition start plus offset plus one; for example, a partition starting
		// at 5 and offset 2 give 8.
		holder.position = getPositionForPartition(partition)
				+ positionInPartition + 1;
        // Binds the ButterKnife fields of the holder, which must happen before any of them is used
        // below.
        newSetTag(view, holder, positionInPartition, partitionData);

        // bindView reads this tag back to refill the row when it is reused.
        view.setTag(holder);

        // Each clickable child shares the holder, so the external mPoiResultListener and the
        // handlers below get the row's current poiResult from the clicked view.
        holder.contentFrame.setTag(holder);
        holder.contentFrame.setOnClickListener(mPoiResultListener);

        holder.collect_text.setTag(holder);
        holder.collect_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof test also rejects a null tag.
                if(v.getTag() instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    buildFavouriteDialog(viewHolder);
                }
            }
        });

        holder.destination_text.setTag(holder);
        holder.destination_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    Intent intent = new Intent(mHostActivity, RoutePlanActivity.class);

                    // These extras are added only when the host is a HomePageActivity and the
                    // value is non-null; other hosts send only the destination.
                    if(mHostActivity instanceof HomePageActivity
                            && ((HomePageActivity) mHostActivity).lastCityName != null) {
                        intent.putExtra("LAST_CITY_NAME_TAG",
                                ((HomePageActivity) mHostActivity).lastCityName);
                    }
                    if(mHostActivity instanceof HomePageActivity
                            && ((HomePageActivity) mHostActivity).getMyLastLocation() != null) {
                        intent.putExtra("LAST_CITY_TAG",
                                ((HomePageActivity) mHostActivity).getMyLastLocation());
                    }
                    if(mHostActivity instanceof HomePageActivity
                            && ((HomePageActivity) mHostActivity).uiMode != null) {
                        intent.putExtra("UI_MODE_TAG",
                                ((HomePageActivity) mHostActivity).uiMode);
                    }
                    // The route screen starts only when a destination can be built; otherwise the
                    // tap is only logged.
                    GalbevioPOI endLocation = buildDestinationPOI(viewHolder);
                    if(endLocation != null) {
                        intent.putExtra("END_LOCATION_TAG", endLocation);
                        if(mHostActivity instanceof HomePageActivity
                                && ((HomePageActivity) mHostActivity).getCenterPointOfMap() != null) {
                            intent.putExtra("INIT_LOCATION_TAG",
                                    ((HomePageActivity) mHostActivity).getCenterPointOfMap());
                        }
                        mHostActivity.startActivity(intent);
                    } else {
                        Timber.e("endLocation is null " + viewHolder.poiResult);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Returns null for any origin data other than a PoiInfo with a location or a GalbevioBusStation
     * in one of the two station sections, and for any exception, including a null holder or
     * result.
     */
    private GalbevioPOI buildDestinationPOI(ViewHolder holder) {
        GalbevioPOI galbevioPOI = null;
        try {
            // Created up front and set back to null on every path that cannot supply a location,
            // so the caller gets either a filled POI or null.
            galbevioPOI = new GalbevioPOI();
            if(holder.poiResult.getOriginData() instanceof PoiInfo
                    && ((PoiInfo) holder.poiResult.getOriginData()).location != null) {
                PoiInfo poiInfo = ((PoiInfo) holder.poiResult.getOriginData());
                galbevioPOI.setCityName(poiInfo.city);
                galbevioPOI.setPointName(poiInfo.name);
                galbevioPOI.setLocation(Location.from(poiInfo.location));
            } else if(holder.poiResult.getOriginData() instanceof GalbevioBusStation
                    && "\u516c\u4ea4\u7ad9\u70b9".equals(holder.poiResult.getSectionName()) ) {
                GalbevioBusStation busStation = (GalbevioBusStation)holder.poiResult.getOriginData();
                if(!GalbevioUtils.isEmpty(busStation.getConnecting_lines())) {
                    // The coordinates come from the first connecting line's stop id, and coor[0]
                    // and coor[1] go to Location in that order.
                    long stationId = ((ConnectingLine) busStation.getConnecting_lines().get(0)).getStop_id();
                    double[] coor = GalbevioBusStation.getAltLocationByStopId(busStation, stationId).getLocation();
                    if (null != coor) {
                        galbevioPOI.setCityName(GalbevioSettings.getCurrentCityName());
                        galbevioPOI.setPointName(busStation.getName());
                        galbevioPOI.setLocation(new Location(coor[0], coor[1]));
                    } else {
                        galbevioPOI = null;
                    }
                } else {
                    galbevioPOI = null;
                }
            } else if(holder.poiResult.getOriginData() instanceof GalbevioBusStation
                    && "\u8f68\u4ea4\u7ad9\u70b9".equals(holder.poiResult.getSectionName()) ) {
                GalbevioBusStation busStation = (GalbevioBusStation)holder.poiResult.getOriginData();
                if(!GalbevioUtils.isEmpty(busStation.getConnecting_lines())) {
                    long stationId = ((ConnectingLine) busStation.getConnecting_lines().get(0)).getStop_id();
                    double[] coor = GalbevioBusStation.getAltLocationByStopId(busStation, stationId).getLocation();
                    if(null != coor) {
                        galbevioPOI.setCityName(GalbevioSettings.getCurrentCityName());
                        galbevioPOI.setPointName(busStation.getName());
                        galbevioPOI.setLocation(new Location(coor[0], coor[1]));
                    } else {
                        galbevioPOI = null;
                    }
                } else {
                    galbevioPOI = null;
                }
            } else {
                galbevioPOI = null;
            }
        } catch (Exception e) {
            galbevioPOI = null;
            e.printStackTrace();
        }
        return galbevioPOI;
    }

    /**
     * Returns null without showing anything for missing data, unsupported origin types, a PoiInfo
     * with a null location, or a station whose looked-up location is null; otherwise returns the
     * dialog already shown.
     */
    private Dialog buildFavouriteDialog(final ViewHolder holder) {
        if (holder == null
                || holder.poiResult == null
                || holder.poiResult.getOriginData() == null) {
            return null;
        }
        // Filled in completely before the dialog appears; the chosen item only sets its type and
        // saves it.
        final FavouritePositionPOI poi = new FavouritePositionPOI();
        if(holder.poiResult.getOriginData() instanceof PoiInfo) {
            PoiInfo poiInfo = (PoiInfo) holder.poiResult.getOriginData();
            poi.setName(poiInfo.name);
            // Like buildDestinationPOI, a PoiInfo with a null location is not collected.
            if (poiInfo.location == null) {
                Timber.e("empty poi location");
                return null;
            }
            poi.setLatitude(poiInfo.location.latitude);
            poi.setLongitude(poiInfo.location.longitude);
            poi.setLocationAddress(poiInfo.address);
            poi.setExtraCityId(String.valueOf(GalbevioSettings.getCurrentCityId()));
        } else if(holder.poiResult.getOriginData() instanceof GalbevioBusStation) {
            GalbevioBusStation busStation = (GalbevioBusStation) holder.poiResult.getOriginData();
            // The saved name joins the station name, its station type and the R.string.zhan text.
            String stationName = busStation.getName() + busStation.getStation_type() + BootstrapApplication.getInstance().getString(R.string.zhan);
            poi.setName(stationName);
            // A station with no connecting lines is still collected, but its latitude and
            // longitude are never set.
            if(!GalbevioUtils.isEmpty(busStation.getConnecting_lines())) {
                long stationId = ((ConnectingLine) busStation.getConnecting_lines().get(0)).getStop_id();
                double[] coor = GalbevioBusStation.getAltLocationByStopId(busStation, stationId).getLocation();
                if (null == coor) {
                    Timber.e("empty station location");
                    return null;
                }
                poi.setLatitude(coor[0]);
                poi.setLongitude(coor[1]);
            }
            poi.setLocationAddress(busStation.getName());
            poi.setExtraCityId(String.valueOf(GalbevioSettings.getCurrentCityId()));
        } else {
            Timber.e("only station and baiduPoi can be collect");
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity);
        // The item order fixes the which values handled below: 0 saves a common favourite, 1 saves
        // home and 2 saves work.
        final String items[] = new String[] {
                mHostActivity.getString(R.string.set_as_favourite_poi),
                mHostActivity.getString(R.string.set_as_home),
                mHostActivity.getString(R.string.set_as_company)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A failure while saving or updating the row is printed and not rethrown.
                try {
                    switch(which) {

                        case 0:
                            poi.setPoiType(FavouritePositionPOI.FavouritePOIType.COMMON);
                            collect(poi);
                            break;
                        case 1:
                            // home
                            poi.setPoiType(FavouritePositionPOI.FavouritePOIType.HOME);
                            collect(poi);
                            break;
                        case 2:
                            // work
                            poi.setPoiType(FavouritePositionPOI.FavouritePOIType.WORK);
                            collect(poi);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Saves through the FavouriteManager singleton, then closes the row's swipe layout and
            // swaps its icon, acting on whichever row the holder is bound to at that moment.
            public void collect(FavouritePositionPOI poi) {
                FavouriteManager.getInstance().collectPOI(poi);
                // 收藏后，需要隐藏SwipLayout。
                holder.swipe_layout.close();
                // 收藏后，修改图标。
                holder.icon.setImageResource(R.drawable.icon_search_collection);
            }

        });
        // show() displays the dialog and also returns it.
        return builder.show();
    }

	/**
	 * Rows here come from the partitioned overload above; this overload returns null.
	 */
	@Override
	protected View newView(Context context, int parentPosition,
                           ViewGroup parent) {
		return null;
	}

	@Override
	protected void bindView(View v, int partition,
                            List<POIResult> partitionData, int positionInPartition) {
        // The tag is the ViewHolder set by the partitioned newView.
        ViewHolder holder = (ViewHolder) v.getTag();
		POIResult result = partitionData.get(positionInPartition);
        holder.poiResult = result;
        // Swiping is enabled only for the two origin types that the destination and favourite
        // builders handle, so other rows never reveal those actions.
        if(holder.poiResult.getOriginData() instanceof GalbevioBusStation
                || holder.poiResult.getOriginData() instanceof PoiInfo) {
            holder.swipe_layout.setSwipeEnabled(true);
        } else {
            holder.swipe_layout.setSwipeEnabled(false);
        }
		// Recomputed on every bind because a reused row may now sit at a different flat position.
		int ppos = getPositionForPartition(partition) + positionInPartition + 1;
		holder.position = ppos;
		holder.name.setText(result.getTitle());
		holder.description.setText(result.getDescription());
        holder.icon.setImageResource(result.getImageResourceId());
		// Passes true for the last row of each partition, for example index 2 of a three-item
		// partition.
		ViewUtils.setInvisible(holder.divider, positionInPartition == partitionData
                .size() - 1);
	}

    /**
     * This overload does nothing; binding goes through the partitioned overload.
     */
    @Override
    protected void bindView(View v, int part, POIResult item) {

    }

	@Override
	protected View newHeaderView(Context context, int partition,
                                 List<POIResult> partitionData, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.poi_result_pinned_header_view,
				parent, false);
		// The header's tag is its index TextView, which bindHeaderView reads back.
		view.setTag(view.findViewById(R.id.index));
		return view;
	}

	@Override
	protected void bindHeaderView(View v, int partition,
                                  List<POIResult> partitionData) {
		Object tag = v.getTag();
		if (tag != null) {
			TextView vh = (TextView) tag;
			// setAdapterData never makes an empty partition, and every item in a partition has the
			// same section name, so item 0 gives the title.
			vh.setText(String.valueOf(partitionData.get(0).getSectionName()));
		}

	}

	@Override
	protected SectionIndexer updateIndexer(
                                           CompositeAdapter.Partition<POIResult>[] partitions) {
		// The indexer built from the partitions backs getSectionForPosition and getSections, which
		// configurePinnedHeader uses.
		return new FriendSectionIndexer<POIResult>(partitions);
	}

    /**
     * Caches the title view of a pinned header and its original text colours and background, kept
     * as the header's tag so the view lookup happens once per header.
     */
    class PinnedHeaderCache {
        TextView titleView;
        ColorStateList textColor;
        Drawable background;
    }
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The cache is created and stored on the first call for each header view.
		PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
		if (cache == null) {
			cache = new PinnedHeaderCache();
			cache.titleView = (TextView) header
					.findViewById(R.id.index);
			cache.textColor = cache.titleView.getTextColors();
			cache.background = header.getBackground();
			header.setTag(cache);
		}

		// A section of -1 leaves the title as it was; any other section takes its title from the
		// indexer, for example section 1 shows getSections()[1]. The alpha argument is not used.
		int section = getSectionForPosition(position);
		if(section != -1){
			if(section==0){
				String title = (String) getSectionIndexer().getSections()[section];
				cache.titleView.setText(title);
			}else if(section>0){
				String title = (String) getSectionIndexer().getSections()[section];
				cache.titleView.setText(title);
			}
		}


	}

	/**
	 * ButterKnife fills the annotated fields through the generated binder, and the adapter sets
	 * position and poiResult on each bind.
	 */
	public static class ViewHolder {

        @Bind(R.id.swipe_layout)
        public SwipeLayout swipe_layout;
        @Bind(R.id.collect_text)
        public TextView collect_text;
        @Bind(R.id.destination_text)
        public TextView destination_text;

		/**
		 * Stays -1 until newView or bindView assigns the flat position.
		 */
		public int position = -1;

		/**
		 * The result the row currently shows; the click handlers and dialog builders read it
		 * through the shared tag.
		 */
		public POIResult poiResult;

		@Bind(R.id.result_name)
		public TextView name;

		@Bind(R.id.result_description)
		public TextView description;

		@Bind(R.id.result_icon)
		public ImageView icon;

		@Bind(R.id.content_frame)
		public View contentFrame;

		@Bind(R.id.result_divider)
		public View divider;

	}

    /**
     * Records the view at most once, then binds the holder. After destroy the list is null and
     * only the binding happens.
     */
    protected void newSetTag(View view, ViewHolder holder,
                             int positionInPartition, List<POIResult> partitionData) {
        if (mViewList != null && !mViewList.contains(view)) {
            mViewList.add(view);
        }
        ButterKnife.bind(holder, view);
    }

    /**
     * Drops the references to created row views; newSetTag stops recording afterwards.
     */
    public void destroy() {
        if (mViewList != null) {
            mViewList.clear();
            mViewList = null;
        }
    }

	/**
	 * No filtering is provided, so callers get null.
	 */
	@Override
	public Filter getFilter() {
		return null;
	}

	/**
	 * Only logs the id it receives.
	 */
	public void onItemClick(String fid) {
		Timber.e("Ninja onItemClick friendId:" + fid);

	}
    /**
     * Releases the host activity.
     */
    public void onDestroy() {
         mHostActivity = null;
     }
}
