/*
 * Turns a map of line groups into list rows of two kinds: a single fixed taxi row, and a bus row
 * whose horizontal pager shows each line of the group with a page indicator and a colored drawer
 * of actions. A tap on a row's toggle goes through a shared gesture detector, which finds the
 * row's ViewHolder through the view tree and animates that row's drawer open or shut. Opening a
 * drawer collapses the one recorded in lastOpen and lastOpenPosition, and each getView restores a
 * recycled row's drawer from the openItems bit set and the cached heights. The drawer buttons open
 * the line detail screen or flip the shown line's favourite state. notifyDataSetChanged is
 * throttled so that bursts of refreshes are merged.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.viewpagerindicator.PageIndicator;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.FavouriteManager;
import com.galbevio.icity.R;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.ui.anim.ExpandCollapseAnimation;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.BitSet;

import timber.log.Timber;

public class LineListAdapter extends BaseAdapter {

    /**
     * getItemViewType returns one of these two, and getViewTypeCount reports 2 so the list hands
     * getView only a convertView from a row of the same kind.
     */
    private static final int TAXI_TYPE = 0;
    private static final int BUS_TYPE = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * The drawer view last expanded; because rows are recycled, enableFor re-points it to
     * whichever view is now bound to lastOpenPosition.
     */
    private View lastOpen = null;

    /**
     * Adapter position of the open drawer, or -1 when none is recorded.
     */
    private int lastOpenPosition = -1;
    /**
     * One bit per adapter position, set while that row's drawer should be open; updateExpandable
     * reads it to restore a recycled row.
     */
    private BitSet openItems = new BitSet();
    /**
     * Drawer expand and collapse length in ms; listAnimationDuration is the length of the list
     * scroll that follows an expand.
     */
    private int animationDuration = 330;
    private int listAnimationDuration = 500;

    /**
     * Drawer height per adapter position, taken the first time the position is bound; a closed
     * drawer gets this height as a negative bottom margin.
     */
    private final SparseIntArray viewHeights = new SparseIntArray(10);

    /**
     * Set by onTouchListener just before the event goes to tapGestureDetector, whose single-tap
     * callback has no view argument and so toggles this one.
     */
    private View lastTouchedView;
    private View.OnTouchListener onTouchListener;
    private View.OnClickListener taxiItemClickListener;
    GestureDetector tapGestureDetector;

    private View.OnClickListener lineDetailListener;

    private View.OnClickListener lineCollectListener;

    /**
     * Its mLines map gives the rows through its values and is looked up by the name of a row's
     * selected line.
     */
    HomePageActivity.LineListDataWrapper dataWrapper;
    private LayoutInflater inflater;
    /**
     * The parent from the last getView; the detail listener takes its Context from it, and
     * animateView scrolls it when it is a ListView.
     */
    private ViewGroup parent;

    /**
     * The first two refreshes pass without throttling while this counts them up to 2.
     */
    private int notifyCount = 0;
    /**
     * Only passed on to the detail screen as LAST_LOCATION_TAG.
     */
    public LatLng lastLocation;
    /**
     * Time in ms of the last refresh that passed the throttle; it stays null through the first two
     * refreshes.
     */
    Long lastNotifyTime;
    /**
     * Bound to the main looper, so delayedNotify runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Runs a dropped refresh once the 30 ms gap has passed, so the last change still shows. */
    private final Runnable delayedNotify = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * Handed to each bus row's pager adapter.
     */
    private final MapActivity mActivity;

    /**
     * The listeners are created once here and shared by every row the adapter inflates.
     */
    public LineListAdapter(MapActivity activity, HomePageActivity.LineListDataWrapper wrapper) {
        inflater = LayoutInflater.from(activity);
        mActivity = activity;
        dataWrapper = wrapper;
        initClickListeners();
    }

    /**
     * 初始化各个点击事件
     */
    private void initClickListeners() {
        // Returns whatever the detector consumed; a tap ends in TapGestureListener.onSingleTapUp,
        // which toggles lastTouchedView. tapGestureDetector is assigned further down, before any
        // touch can arrive.
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchedView = v;
                boolean isConsumed = tapGestureDetector.onTouchEvent(event);
                return isConsumed;
            }
        };

        // Shows a cancelable confirmation and starts an ACTION_CALL intent to the taxi number from
        // resources only on the positive button; the negative button just dismisses.
        taxiItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                final String confirm = context.getResources().getString(R.string.call);
                final String cancel = context.getResources().getString(R.string.cancel);
                String alertMsg = context.getString(R.string.sure_to_call_taxi_service);
                final String taxiNumber = context.getString(R.string.taizhou_taxi_number);
                new AlertDialog.Builder(context).setMessage(alertMsg).setCancelable(true)
                        .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + taxiNumber));
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(cancel, null).show();
            }
        };
        // Built on the application context, so the detector does not hold the activity.
        tapGestureDetector = new GestureDetector(BootstrapApplication.getInstance(), new TapGestureListener());

        // The clicked button sits two levels below the tagged row root that holds the ViewHolder;
        // the detail screen gets the whole group for the selected line's name, the last location
        // and the pager's current page as its starting selection. An empty map or an untagged root
        // ends in the error log instead.
        lineDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = parent.getContext();
                Intent intent = new Intent(context, LineDetailActivity.class);
                if(!dataWrapper.mLines.isEmpty()){
                    Object tag = ((View)(v.getParent().getParent())).getTag();
                    if(tag instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) tag;
                        SelectableList<ConnectingLine> selectableList = dataWrapper.mLines.get(holder.data.getSelectedItem().getName());
                        intent.putExtra("LINES_TAG", selectableList);
                        intent.putExtra("LAST_LOCATION_TAG", lastLocation);
                        intent.putExtra("SELECTION_TAG", holder.vp.getCurrentItem());
                        context.startActivity(intent);
                        return;
                    }
                }
                Timber.e("something error in lineDetailListener");
            }
        };

        // Finds the row the same way as the detail listener, takes the line on the pager's current
        // page, flips its favourite state in FavouriteManager, then calls notifyDataSetChanged on
        // the row's pager adapter.
        lineCollectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dataWrapper.mLines.isEmpty()) {
                    Object tag = ((View) (v.getParent().getParent())).getTag();
                    if(tag instanceof ViewHolder){
                        ViewHolder holder = (ViewHolder) tag;
                        // The selected item's name is the map key; the selection follows the pager
                        // through the page listener set in setupViewPager.
                        SelectableList<ConnectingLine> selectableList = dataWrapper.mLines.get(holder.data.getSelectedItem().getName());
                        ConnectingLine theLine = selectableList.get(holder.vp.getCurrentItem());
                        boolean isCollected = FavouriteManager.getInstance().isTheLineCollected(theLine);
                        if (isCollected) {
                            FavouriteManager.getInstance().uncollectLine(theLine);
                        } else {
                            FavouriteManager.getInstance().collectLine(theLine);
                        }
                        holder.vpAdapter.notifyDataSetChanged();
                    }
                }
                Timber.e("something error in lineCollectListener");
            }
        };
    }

    /**
     * Consumes every single tap and turns it into one toggle of the view touched last.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleView(lastTouchedView);
            return true;
        }
    }

    /**
     * Finds the ViewHolder from the touched view: the taxi toggle is one level below the tagged
     * root, the bus pager two levels. If the drawer is still animating, the toggle is replayed once
     * the animation ends.
     */
    private void toggleView(final View view) {
        ViewHolder holder;
        if (view.getId() == R.id.taxi_layout && view.getParent() instanceof View && ((View) view.getParent()).getTag() instanceof ViewHolder) {
            holder = (ViewHolder) ((View) view.getParent()).getTag();
        } else if (view != null && (view.getParent() instanceof View) && ((View) view.getParent().getParent()).getTag() instanceof ViewHolder) {
            holder = (ViewHolder) ((View) view.getParent().getParent()).getTag();
        } else {
            Timber.e("toggleView error " + view.toString());
            return;
        }

        final View hiddenToolBar = holder.funcDrawer;
        final int position = holder.position;

        // While the drawer's animation is still running, nothing starts now; the toggle is
        // replayed from that animation's end callback, so a second animation does not begin
        // mid-run.
        final Animation animation = hiddenToolBar.getAnimation();
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toggleView(view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // Drops the old animation before a new one is started on the drawer.
            hiddenToolBar.setAnimation(null);
            // 1 collapses a visible drawer, 0 expands a hidden one
            int type = hiddenToolBar.getVisibility() == View.VISIBLE ? 1 : 0;
            // openItems records the target state, so a row recycled later is rebuilt open or
            // closed to match.
            if (type == 0) {
                openItems.set(position, true);
            } else {
                openItems.set(position, false);
            }
            // Opening collapses another recorded drawer first and records this one; closing the
            // recorded row clears its position while lastOpen keeps its view. Example: with row 3
            // open, tapping row 5 animates row 3 shut, clears bit 3, then sets lastOpenPosition to
            // 5.
            if (type == 0) {
                if (lastOpenPosition != position) {
                    collapseLastOpen();
                }
                lastOpen = hiddenToolBar;
                lastOpenPosition = position;
            } else if (lastOpenPosition == position) {
                lastOpenPosition = -1;
            }
            animateView(hiddenToolBar, type);
        }
    }

    /**
     * Animates the recorded drawer shut only when its view is still known, but clears the bit and
     * the record either way, so a row that was scrolled away is bound closed later.
     */
    public void collapseLastOpen() {
        if (lastOpenPosition != -1) {
            if (lastOpen != null) {
                animateView(lastOpen, 1);
            }
            openItems.set(lastOpenPosition, false);
            lastOpen = null;
            lastOpenPosition = -1;
        }
    }

    @Override
    public int getCount() {
        // A null wrapper or a null map gives an empty list.
        return (dataWrapper != null && dataWrapper.mLines != null) ? dataWrapper.mLines.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Wraps the map's values in a SelectableList and picks by index, so row order is the map's
        // iteration order.
        SelectableList<ConnectingLine> connectingLines = new SelectableList<>(dataWrapper.mLines.values()).get(position);
        return connectingLines;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Timber.e(String.format("[ninja track]：getView position:%d,convertview:%s, parent:%s", position
                , convertView == null ? "" : convertView.toString(), parent));
        // Kept for the listeners and for the scroll that follows an expand.
        this.parent = parent;

        int viewType = getItemViewType(position);
        // A taxi row is set up only when it is inflated; on reuse only its position changes. The
        // call text and the toggle area both open the call dialog, and enableFor adds the touch
        // listener that toggles the drawer.
        if (viewType == TAXI_TYPE) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_list_taizhou_taxi, parent, false);
                convertView.findViewById(R.id.call_text).setOnClickListener(taxiItemClickListener);
                View toggleButton = convertView.findViewById(R.id.taxi_layout);
                toggleButton.setOnClickListener(taxiItemClickListener);
                ViewGroup itemToolbar = (ViewGroup) convertView.findViewById(R.id.func_drawer);
                // Measured first so enableFor has a measured height to cache for this position.
                itemToolbar.measure(parent.getWidth(), parent.getHeight());

                enableFor(toggleButton, itemToolbar, position);
                itemToolbar.requestLayout();

                holder = new ViewHolder();
                holder.funcDrawer = itemToolbar;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
        } else if (viewType == BUS_TYPE) {
            SelectableList<ConnectingLine> lines = (SelectableList<ConnectingLine>) getItem(position);
            ViewHolder holder;
            // A recycled view with no ViewHolder tag is discarded and a fresh row is inflated.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                if (convertView != null && !(convertView.getTag() instanceof ViewHolder)) {
                    Timber.e("convertView.getTag() not instanceof ViewHolder!!! " + convertView.getTag());
                }
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.line_list_item, parent, false);
                // ButterKnife fills the holder through the generated binder; the drawer's two
                // buttons get the shared listeners, which find this holder again through the row
                // tag.
                ButterKnife.bind(holder, convertView);
                holder.funcDrawer.findViewById(R.id.route_detail_button).setOnClickListener(lineDetailListener);
                holder.funcDrawer.findViewById(R.id.line_collect_button).setOnClickListener(lineCollectListener);
                setupViewPager(holder);

                // holder.data is the holder's own copy of the group, and the pager adapter is
                // built from the holder.
                holder.data.clear();
                if (lines != null) {
                    holder.data.addAll(lines);
                    PageAdapterInListView adapter = new PageAdapterInListView(mActivity, holder);
                    holder.vp.setAdapter(adapter);
                    holder.pageIndicator.setViewPager(holder.vp);
                    holder.vpAdapter = adapter;
                    // The tag is set only when data is present, so a row built without data is
                    // inflated again on its next reuse.
                    convertView.setTag(holder);
                } else {
                    Timber.e("data out of range");
                }
            } else {
                // Reuse refills the holder's data and notifies the existing pager adapter, keeping
                // the pager and its indicator.
                holder = (ViewHolder) convertView.getTag();
                holder.data.clear();
                if (lines != null) {
                    holder.data.addAll(lines);
                    holder.vpAdapter.notifyDataSetChanged();
                } else {
                    Timber.e("data out of range");
                }
            }
            // The drawer takes the first line's theme color, and busThemeColor skips setting it
            // again when the color has not changed.
            if (!GalbevioUtils.isEmpty(lines)) {
                //带线，着色
                int lineThemeColor = GalbevioSettings.getLineThemeColor(lines.get(0));
                if (holder.busThemeColor != lineThemeColor) {
                    holder.busThemeColor = lineThemeColor;
                    holder.funcDrawer.setBackgroundColor(lineThemeColor);
                } else {
                    Timber.e("reduce once in lineListAdapter");
                }
            }
            // Position and drawer state are refreshed on every bind, since the row may now show a
            // different group.
            holder.position = position;
            final View itemToolbar = holder.funcDrawer;
            itemToolbar.measure(parent.getWidth(), parent.getHeight());
            // The pager acts as the bus row's toggle, two levels below the tagged root, which is
            // the layout toggleView's second branch expects.
            enableFor(holder.vp, itemToolbar, position);
            itemToolbar.requestLayout();
        }
        return convertView;
    }

    /**
     * Gives the pager a fixed height from line_list_item_height and keeps holder.data's selection
     * on the visible page, which the drawer listeners read.
     */
    private void setupViewPager(ViewHolder holder) {
        int fixHeight = BootstrapApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.line_list_item_height);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixHeight);
        holder.vp.setLayoutParams(lp);
        holder.vp.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                holder.data.setSelectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * True while a drawer position is recorded as open.
     */
    public boolean isAnyItemExpanded() {
        return lastOpenPosition != -1;
    }

    /**
     * Re-points lastOpen for recycled rows and attaches the touch listener. Example: if the open
     * row 4's drawer view is reused for row 12, lastOpen becomes null, and when row 4 is bound to
     * another view, that view becomes lastOpen.
     */
    private void enableFor(final View button, final View hiddenToolBar, final int position){
        if ((hiddenToolBar == lastOpen) && position != lastOpenPosition) {
            lastOpen = null;
        }

        if (position == lastOpenPosition) {
            lastOpen = hiddenToolBar;
        }

        // the drawer height is measured once per position and cached
        int height = viewHeights.get(position, -1);
        // Both branches apply the open or closed state; only the first bind of a position stores
        // its height, which then stays cached for that position.
        if (height == -1) {
            viewHeights.put(position, hiddenToolBar.getMeasuredHeight());
            updateExpandable(hiddenToolBar, position);
        } else {
            updateExpandable(hiddenToolBar, position);
        }

        // The toggle view gets the shared touch listener, which routes taps to toggleView.
        button.setOnTouchListener(onTouchListener);
    }

    /**
     * Open means visible with no margin; closed means gone with a bottom margin of minus the
     * cached height, e.g. a cached 120 gives -120. The drawer's layout params must be LinearLayout
     * params.
     */
    private void updateExpandable(final View target, final int position) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        if (openItems.get(position)) {
            target.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 0;
        } else {
            target.setVisibility(View.GONE);
            layoutParams.bottomMargin = 0 - viewHeights.get(position);
        }
    }

    /**
     * type 0 expands and 1 collapses. After an expand, the list scrolls by the drawer's bottom
     * coordinate when no part of the drawer is visible, or when its visible rect ends exactly at
     * the list's visible bottom. Example: a drawer bottom of 300 scrolls the list by 300 px over
     * 500 ms.
     */
    private void animateView(final View target, final int type) {
        Animation anim = new ExpandCollapseAnimation(target, type);
        anim.setDuration(getAnimationDuration());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type == 0) {
                    // after expanding, scroll the list when the drawer is hidden or cut off at the bottom
                    if (parent instanceof ListView) {
                        ListView listView = (ListView) parent;
                        int movement = target.getBottom();
                        Rect targetFont = new Rect();
                        boolean targetGain = target.getGlobalVisibleRect(targetFont);

                        Rect parentRect = new Rect();
                        listView.getGlobalVisibleRect(parentRect);

                        if (!targetGain) {
                            listView.smoothScrollBy(movement, listAnimationDuration);
                        } else if (parentRect.bottom == targetFont.bottom) {
                            listView.smoothScrollBy(movement, listAnimationDuration);
                        }
                    }
                }
            }
        });
        target.startAnimation(anim);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * A group is a taxi row only when it is non-empty and its first line is the taxi subtype;
     * empty groups are drawn as bus rows.
     */
    @Override
    public int getItemViewType(int position) {
        SelectableList<ConnectingLine> connectingLines = (SelectableList<ConnectingLine>) getItem(position);
        return (GalbevioUtils.isEmpty(connectingLines) || !(connectingLines.get(0) instanceof ConnectingLineTaizhouTaxi)) ? BUS_TYPE : TAXI_TYPE;
    }

    /**
     * Used by both row kinds: taxi rows set only funcDrawer and position, while bus rows bind all
     * four views and keep the pager adapter, the last drawer color and their copy of the group.
     */
    public static final class ViewHolder implements Serializable {

        @Bind(R.id.list_item_layout_home_page)
        public ViewGroup listItemLayout;

        @Bind(R.id.func_drawer)
        public ViewGroup funcDrawer;

        //以下是公交数据才有用的
        @Bind(R.id.vp_pages)
        public ViewPager vp;

        @Bind(R.id.circle_page_indicator)
        public PageIndicator pageIndicator;

        public PageAdapterInListView vpAdapter;
        public int busThemeColor = -1;
        public SelectableList<ConnectingLine> data = new SelectableList<>();
        /**
         * Adapter position of the row, read by toggleView to index openItems and viewHeights.
         */
        public int position = -1;
    }


    /**
     * Example: calls at 0, 10, 100 and 110 ms. The first two pass, 100 passes and sets
     * lastNotifyTime to 100, and 110 posts delayedNotify for 20 ms. That refresh runs at 130,
     * where the gap is 30 and so not under 30, and it passes.
     */
    @Override
    public void notifyDataSetChanged() {
        long now = System.currentTimeMillis();
        // the first two notifications pass, later ones less than 30 ms apart are put off until
        // the gap has passed
        if(notifyCount < 2){
            notifyCount ++;
            super.notifyDataSetChanged();
            return;
        }
        // The third call finds lastNotifyTime null and passes.
        if(lastNotifyTime != null && now - lastNotifyTime < 30){
            Timber.i("line list adapter notify too frequent");
            // Removing the pending runnable first leaves only one delayed refresh queued, so a
            // burst ends in a single refresh.
            handler.removeCallbacks(delayedNotify);
            handler.postDelayed(delayedNotify, 30 - (now - lastNotifyTime));
            return;
        }
        Timber.e("[ninja track]：notifyDataSetChanged");
        lastNotifyTime = now;
        super.notifyDataSetChanged();

    }

}
