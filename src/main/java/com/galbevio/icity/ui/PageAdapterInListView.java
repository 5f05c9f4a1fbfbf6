/*
 * Supplies ViewPager pages, one per connecting line held in a LineListAdapter row holder. Each
 * page shows the line name, terminal, current station, realtime arrival times and a favourite
 * marker. instantiateItem picks the line, preferring CarManager's copy when it has realtime buses,
 * finds or inflates a page holder, fills it through bindView and attaches the page. When no bus
 * data is present, bindView asks CarManager to fetch it. getItemPosition returns POSITION_NONE so
 * that notifyDataSetChanged rebuilds every page and fresher data gets bound.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.CarManager;
import com.galbevio.icity.FavouriteManager;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class PageAdapterInListView extends PagerAdapter {

    /**
     * This row holder's data list is the page source; getCount reads its size on each call.
     */
    private final LineListAdapter.ViewHolder mHolder;
    private final LayoutInflater layoutInflater;

    public PageAdapterInListView(Activity activity, LineListAdapter.ViewHolder holder) {
        layoutInflater = LayoutInflater.from(activity);
        mHolder = holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the inflated layouts themselves, so an identity comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        long now = System.currentTimeMillis();
        try {
            ConnectingLine line = mHolder.data.get(position);
            // The cached copy replaces the list entry only when it carries a bus list, so a cache
            // entry without buses never hides the original.
            ConnectingLine cachedline = CarManager.getInstance().getConnectLine(line);
            if (cachedline != null && cachedline.getRealTimeBuses() != null) {
                line = cachedline;
            }
            // Page holders are cached on the container tag in an array that starts with four
            // slots and grows to fit the position.
            if (container.getTag() == null || !(container.getTag() instanceof ViewHolder[])) {
                container.setTag(new ViewHolder[4]);
            }
            ViewHolder[] cacheViews = (ViewHolder[]) container.getTag();
            if (position >= cacheViews.length) {
                // Growth covers both the requested position and the current page count: position 6
                // with 9 lines gives an array of 9.
                cacheViews = Arrays.copyOf(cacheViews, Math.max(position + 1, getCount()));
                container.setTag(cacheViews);
            }
            // An empty slot means a fresh page is inflated and its views bound with ButterKnife
            // before use.
            ViewHolder holder = cacheViews[position];
            if (holder == null) {
                holder = new ViewHolder();
                holder.inflatedLayout = layoutInflater.inflate(R.layout.line_info_in_list_viewpage_item, container, false);
                ButterKnife.bind(holder, holder.inflatedLayout);
            }
            holder.line = line;
            // initial fields
            bindView(holder, line);

            container.addView(holder.inflatedLayout);
            // The holder is stored on the page view so code holding a page can get back to its
            // line and views.
            holder.inflatedLayout.setTag(holder);

            return holder.inflatedLayout;
        } finally {
            // Elapsed milliseconds are logged in finally, so they appear even when binding throws.
            Timber.e("[ninja track]：instantiateItem cost " + String.valueOf(System.currentTimeMillis() - now));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page view; the holder array on the container tag is left as it is.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Gives 0 pages when the holder or its data list is missing.
        return mHolder != null && mHolder.data != null ? mHolder.data.size() : 0;
    }

    private void bindView(ViewHolder holder, ConnectingLine line) {
        holder.line = line;
        holder.lineNameText.setText(line.getName());
        holder.terminalText.setText(line.getTerminal());
        holder.currentStationText.setText(line.getStation().getName());
        int lineThemeColor = GalbevioSettings.getLineThemeColor(line);
        holder.realTimeIcon.setFillColor(lineThemeColor);
        // Debug settings force the distance label visible; otherwise its visibility stays as the
        // layout or an earlier bind left it.
        if (GalbevioSettings.isDebug()) {
            if (holder.distanceText.getVisibility() != View.VISIBLE) {
                ViewUtils.setGone(holder.distanceText, false);
            }
        }
        // The cast drops the fraction, so 123.7 shows as 123.
        holder.distanceText.setText(String.valueOf(((int) line.getDistanceToCenter())));
        List<RealTimeBus> cars = line.getRealTimeBuses();
        boolean isRunning = line.isRunning();
        // A line that is not running shows the not-running text and hides the second time and the
        // spinner.
        if (!isRunning) {
            holder.firstCarTimeText.setText(ConnectingLine.NOT_RUNNING);
            ViewUtils.setGone(holder.secondCarTimeText, true);
            ViewUtils.setGone(holder.firstCarTimeLoading, true);
        } else {
            if (cars != null && !cars.isEmpty()) {

                ViewUtils.setGone(holder.firstCarTimeLoading, true);
                holder.firstCarTimeText.setText(cars.get(0).getDisplay());
                // With two or more buses the second time shows only if that bus has a time; with
                // exactly one, the second time and its unit are hidden.
                if (cars.size() >= 2) {
                    if (cars.get(1).hasTime()) {
                        holder.secondCarTimeText.setText(cars.get(1).getDisplay());
                        ViewUtils.setGone(holder.secondCarTimeText, false);
                    }
                } else {
                    ViewUtils.setGone(holder.secondCarTimeText, true);
                    ViewUtils.setGone(holder.secondCarTimeUnitText, true);
                }

            } else {
                // No bus data yet: the status is read before the fetch broadcast goes out, and the
                // spinner replaces the first time only when a load is already in progress.
                CarManager.LoadingStatus realTimeLoadStatus = CarManager.getInstance().getRealTimeLoadStatus(line);
                CarManager.getInstance().sendFetchLineBroadcast(line);
                if (realTimeLoadStatus == CarManager.LoadingStatus.LOADING) {
                    ViewUtils.setGone(holder.firstCarTimeLoading, false);
                    ViewUtils.setGone(holder.firstCarTimeText, true);
                }
                ViewUtils.setGone(holder.secondCarTimeText, true);
                ViewUtils.setGone(holder.secondCarTimeUnitText, true);
            }
        }

        // The favourite marker is rechecked with FavouriteManager on every bind.
        boolean isCollected = FavouriteManager.getInstance().isTheLineCollected(line);
        if (isCollected) {
            ViewUtils.setGone(holder.collectedIcon, false);
        } else {
            ViewUtils.setGone(holder.collectedIcon, true);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page stale, so notifyDataSetChanged destroys and
        // re-instantiates them all.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Views are filled by the matching ViewBinder; line records which line the page currently
     * shows.
     */
    public static class ViewHolder {
        public View inflatedLayout;

        @Bind(R.id.lineNameText)
        TextView lineNameText;
        @Bind(R.id.real_time_icon)
        CircleImageView realTimeIcon;
        @Bind(R.id.terminal_text)
        TextView terminalText;
        @Bind(R.id.currentText)
        TextView currentStationText;
        @Bind(R.id.distance_text)
        TextView distanceText;
        @Bind(R.id.first_car_time)
        TextView firstCarTimeText;
        @Bind(R.id.first_car_time_loading)
        ProgressBar firstCarTimeLoading;
        @Bind(R.id.second_car_time)
        TextView secondCarTimeText;
        @Bind(R.id.second_car_time_unit)
        TextView secondCarTimeUnitText;
        @Bind(R.id.collect_icon)
        public ImageView collectedIcon;
        public ConnectingLine line;
    }
}
