/*
 * Shows a row's connecting lines as swipeable pages, one page per line in the row holder's data
 * list. instantiateItem merges cached real-time buses into the line, then reuses or inflates a
 * page view kept in an array on the container's tag. It then calls bindView, which colours the
 * page from the configured style strings and the line's colours, sets the name and station texts,
 * and hands the arrival area to bindRealTimeInfo. That method chooses what the arrival labels show
 * from the run state, the real-time setting, the known buses and the load status, and it may
 * request a fetch. getItemPosition returns POSITION_NONE, so every data change rebuilds all pages.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.LoadingStatus;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class HomePageLinePageAdapterTransit extends PagerAdapter {
    /**
     * Row holder whose data list supplies the lines; getCount reads its size, and instantiateItem
     * indexes it by page position.
     */
    private final HomePageLineListAdapter.ViewHolder mHolder;
    private final LayoutInflater layoutInflater;

    /**
     * Style strings are read once per adapter, so every page this adapter builds uses the values
     * read in the constructor.
     */
    private final String transit_cell_background_color;
    private final String transit_cell_logo_background_color;
    private final String transit_cell_logo_tint_color;
    private final String main_cell_tint_color;

    public HomePageLinePageAdapterTransit(Activity context, HomePageLineListAdapter.ViewHolder holder) {
        layoutInflater = LayoutInflater.from(context);
        mHolder = holder;

        // Each style value is cast to String, so a value stored under one of these keys as another
        // type fails here with a ClassCastException.
        transit_cell_background_color = (String) ICityConfigManager.getInstance().getStyles().get("transit_cell_background_color");
        transit_cell_logo_background_color = (String) ICityConfigManager.getInstance().getStyles().get("transit_cell_logo_background_color");
        transit_cell_logo_tint_color = (String) ICityConfigManager.getInstance().getStyles().get("transit_cell_logo_tint_color");
        main_cell_tint_color = (String) ICityConfigManager.getInstance().getStyles().get("main_cell_tint_color");
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own root view: instantiateItem returns holder.inflatedLayout,
        // so the identity check matches each view only with itself.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Cached buses replace the line's list only when the cache holds a non-null list.
        // Otherwise the line keeps the buses it already has. The line object in the data list is
        // changed in place.
        ConnectingLine line = mHolder.data.get(position);
        ConnectingLine cachedline = CarManager.getInstance().getCachedRealTimeBuses(line);
        if (cachedline != null && cachedline.getRealTimeBuses() != null) {
            line.setRealTimeBuses(cachedline.getRealTimeBuses());
        }

        // The container's tag holds one holder per page position. It is created as a four-slot
        // array the first time, or when the tag holds something else. A holder found there keeps
        // its inflated view, so returning to a page skips inflation and view lookup.
        if(container.getTag() == null || !(container.getTag() instanceof ViewHolder[])){
            container.setTag(new ViewHolder[4]);
        }

        ViewHolder[] holders = (ViewHolder[]) container.getTag();

        ViewHolder holder = holders[position];
        // The metro or bus layout is chosen only when the holder is first made; a reused holder
        // keeps the layout it was inflated with.
        if(holder == null){
            holder = new ViewHolder();
            View view;
            if (CarManager.getInstance().isMetro(line)) {
                view = layoutInflater.inflate(R.layout.line_list_item_metro_viewpage, container, false);
            } else {
                view = layoutInflater.inflate(R.layout.line_list_item_bus_viewpage, container, false);
            }
            holder.inflatedLayout = view;
            // Fills the holder's view fields from the new view through the generated binder.
            ButterKnife.bind(holder, view);
        }
        holder.line = line;

        // Colours, texts and arrival info are bound on every instantiation, whether the holder is
        // new or reused. The page therefore reflects the current favourite, reminder and real-time
        // state.
        bindView(holder, line, transit_cell_background_color, transit_cell_logo_background_color, transit_cell_logo_tint_color, main_cell_tint_color);

        // The view can be added back here because destroyItem detaches it when its page goes away.
        container.addView(holder.inflatedLayout);
        // The view's tag points back to its holder, so code that holds only the page view can
        // reach the holder and its line.
        holder.inflatedLayout.setTag(holder);
        return holder.inflatedLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the holder stays in the container's tag array for reuse.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Gives zero pages when either the holder or its data list is null.
        return mHolder != null && mHolder.data != null ? mHolder.data.size() : 0;
    }

    /**
     * Static, and takes the four style strings as arguments, so a holder can be bound without an
     * adapter instance. Any style string that parses to null leaves that part of the page as the
     * layout made it.
     */
    public static void bindView(ViewHolder holder, ConnectingLine line,
                                String transit_cell_background_color,
                                String transit_cell_logo_background_color,
                                String transit_cell_logo_tint_color,
                                String main_cell_tint_color) {
        holder.line = line;
        int lineThemeColor = GalbevioSettings.getLineThemeColor(line);
        int lineTintColor = GalbevioSettings.getLineTintColor(line);


        // Maps placeholder names to the line's colours in hex. The map is handed to
        // parseGalbevioColor with each style string, so a style can refer to the line's own theme
        // or tint colour.
        java.util.HashMap<String, String> variableColors = new java.util.HashMap<String, String>();
        variableColors.put("$line_theme_color", GalbevioColorUtils.colorIntToColorHex(lineThemeColor));
        variableColors.put("$line_tint_color", GalbevioColorUtils.colorIntToColorHex(lineTintColor));

        Integer backgroundColor = GalbevioColorUtils.parseGalbevioColor(transit_cell_background_color, variableColors);
        if(backgroundColor != null){
            holder.inflatedLayout.setBackgroundColor(backgroundColor);
        }

        Integer logoFillColor = GalbevioColorUtils.parseGalbevioColor(transit_cell_logo_background_color, variableColors);
        Integer logoTintColor = GalbevioColorUtils.parseGalbevioColor(transit_cell_logo_tint_color, variableColors);

        if(logoFillColor != null){
            holder.lineLogoIcon.setFillColor(logoFillColor);
        }

        if(logoTintColor != null){
            // MULTIPLY scales each colour channel of a logo pixel by the tint's channel. White
            // areas take the tint colour and black areas stay black.
            ColorFilter cf = new PorterDuffColorFilter(logoTintColor, PorterDuff.Mode.MULTIPLY);
            holder.lineLogoIcon.setColorFilter(cf);
        }

        // These four icons are tinted with the line theme colour whatever the styles say.
        // ImageView.setColorFilter with an int uses SRC_ATOP mode.
        holder.currentPreIcon.setColorFilter(lineThemeColor);
        holder.terminalPreIcon.setColorFilter(lineThemeColor);
        holder.collectedIcon.setColorFilter(lineThemeColor);
        holder.reminderIcon.setColorFilter(lineThemeColor);

        // A style that yields no colour leaves the layout's default text colours in place.
        Integer textTintColor = GalbevioColorUtils.parseGalbevioColor(main_cell_tint_color, variableColors);

        if(textTintColor != null){
            holder.lineNameText.setTextColor(textTintColor);
            holder.terminalPreText.setTextColor(textTintColor);
            holder.terminalText.setTextColor(textTintColor);
            holder.currentPreText.setTextColor(textTintColor);
            holder.currentStationText.setTextColor(textTintColor);
            holder.firstCarTimeText.setTextColor(textTintColor);
            holder.secondCarTimeText.setTextColor(textTintColor);
            holder.distanceText.setTextColor(textTintColor);
        }



        // terminalPreText and currentPreText keep their layout text and only take the tint above.
        holder.lineNameText.setText(line.getName());
        holder.terminalText.setText(line.getTerminal());
        holder.currentStationText.setText(line.getCurrentStationName());

        bindRealTimeInfo(holder, line);

        //收藏
        boolean isCollected = FavouriteManager.getInstance().isTheLineCollected(line);
        // setGone gets false for a collected line and true otherwise; the reminder icon below
        // follows the same pattern from the reminder state.
        if (isCollected) {
            ViewUtils.setGone(holder.collectedIcon, false);
        } else {
            ViewUtils.setGone(holder.collectedIcon, true);
        }

        //提醒
        boolean isRemind = BusComingReminderManager.getInstance().isUnderRemind(line);
        if (isRemind) {
            ViewUtils.setGone(holder.reminderIcon, false);
        } else {
            ViewUtils.setGone(holder.reminderIcon, true);
        }
    }



    /**
     * Fills the arrival area using four states: the line is not running with no buses, real time is
     * switched off, buses are known, or buses are not known yet and the load status decides what
     * shows.
     */
    private static void bindRealTimeInfo(ViewHolder holder, ConnectingLine line) {
        // Outside debug mode the plate and distance labels get true from setGone, yet the distance
        // text below is still filled.
        if (GalbevioSettings.isDebug()) {
            ViewUtils.setGone(holder.busPlateText, false);
            ViewUtils.setGone(holder.distanceText, false);
        } else {
            ViewUtils.setGone(holder.busPlateText, true);
            ViewUtils.setGone(holder.distanceText, true);
        }
        List<RealTimeBus> cars = line.getRealTimeBuses();

        // At most two plates are shown. With buses A, B and C the label reads "A B;" and C is left
        // out, while an empty or null list gives "no car". The distance label after this block is
        // filled in any mode, cast to int so that 12.9 shows as 12.
        if (GalbevioSettings.isDebug()) {
            String plates = "";

            if (GalbevioUtils.isEmpty(cars)) {
                plates = "no car";
            } else if (cars.size() == 1) {
                plates = cars.get(0).getPlate();
            } else if (cars.size() >= 2) {
                plates = cars.get(0).getPlate() + " " + cars.get(1).getPlate() + ";";
            }
            holder.busPlateText.setText(plates);
        }
        //Debug 距离
        holder.distanceText.setText(String.valueOf((int) (line.getDistanceToCenter())));

        final boolean isRunning = line.isRunning();
        // The first bus is formatted with the main label style and the second bus with the 2nd
        // label style, both through getDisplay.
        String timeFormat= ICityConfigManager.getInstance().getHomepageRealtimeLabelStyle();
        String timeFormat2nd= ICityConfigManager.getInstance().getHomepageRealtime2ndLabelStyle();

        // The branches are tried in order. A stopped line with no buses shows NOT_RUNNING even
        // when real time is switched off, while a stopped line that still has buses falls through
        // to the later branches.
        if ((cars == null || cars.isEmpty()) && !isRunning) {
            holder.firstCarTimeText.setText(ConnectingLine.NOT_RUNNING);
            ViewUtils.setGone(holder.firstCarTimeText, false);
            ViewUtils.setGone(holder.secondCarTimeText, true);
            ViewUtils.setGone(holder.firstCarTimeLoading, true);
        } else if (!GalbevioSettings.isRealTimeEnable()) {
            // Real time switched off in the sidebar: the row shows no buses, as a line without
            // real-time data does.
            holder.firstCarTimeText.setText("");
            ViewUtils.setGone(holder.firstCarTimeText, false);
            ViewUtils.setGone(holder.firstCarTimeLoading, true);
            ViewUtils.setGone(holder.secondCarTimeText, true);
        } else if (cars != null && !cars.isEmpty()) {
            ViewUtils.setGone(holder.firstCarTimeText, false);
            ViewUtils.setGone(holder.firstCarTimeLoading, true);

            holder.firstCarTimeText.setText(cars.get(0).getDisplay(timeFormat));
            // With one bus the second label is hidden. With two or more, it is filled and shown
            // only when the second bus has a time.
            if (cars.size() >= 2) {
                if (cars.get(1).hasTime()) {
                    holder.secondCarTimeText.setText(cars.get(1).getDisplay(timeFormat2nd));
                    ViewUtils.setGone(holder.secondCarTimeText, false);
                }
            } else {
                ViewUtils.setGone(holder.secondCarTimeText, true);

            }
        } else {
            // No buses are known yet for a running line, so the load status decides between the
            // first label and the spinner.
            LoadingStatus realTimeLoadStatus = CarManager.getInstance().getRealTimeLoadStatus(line);

            if(realTimeLoadStatus == LoadingStatus.NOT_START) {
                ViewUtils.setGone(holder.firstCarTimeText, false);
                ViewUtils.setGone(holder.firstCarTimeLoading, true);

                // A fetch is requested only from NOT_START, so rebinding while the status is
                // LOADING shows the spinner without sending another broadcast.
                CarManager.getInstance().sendFetchLineBroadcast(line);
            } else if(realTimeLoadStatus == LoadingStatus.LOADING) {
                ViewUtils.setGone(holder.firstCarTimeLoading, false);
                ViewUtils.setGone(holder.firstCarTimeText, true);

            } else if(realTimeLoadStatus == LoadingStatus.LOADED){
                ViewUtils.setGone(holder.firstCarTimeText, false);
                ViewUtils.setGone(holder.firstCarTimeLoading, true);

            }

            // The second label gets true from setGone whatever the load status, as long as no
            // buses are known.
            ViewUtils.setGone(holder.secondCarTimeText, true);
        }
    }

    /**
     * Holds the view references filled by the binder, plus the page's root view and the line last
     * bound to it.
     */
    static public class ViewHolder {
        @Bind(R.id.lineNameText) TextView lineNameText;
        @Bind(R.id.real_time_icon) CircleImageView lineLogoIcon;
        @Bind(R.id.terminal_pre_icon) ImageView terminalPreIcon;
        @Bind(R.id.terminal_pre_text) TextView terminalPreText;
        @Bind(R.id.terminal_text) TextView terminalText;
        @Bind(R.id.current_pre_icon) ImageView currentPreIcon;
        @Bind(R.id.current_pre_text) TextView currentPreText;
        @Bind(R.id.current_text) TextView currentStationText;
        @Bind(R.id.bus_plate_text) TextView busPlateText;
        @Bind(R.id.distance_text) TextView distanceText;
        @Bind(R.id.first_car_time) TextView firstCarTimeText;
        @Bind(R.id.first_car_time_loading) ProgressBar firstCarTimeLoading;
        @Bind(R.id.second_car_time) TextView secondCarTimeText;

        @Bind(R.id.collect_icon) public ImageView collectedIcon;
        @Bind(R.id.reminder_icon) public ImageView reminderIcon;

        /**
         * The root view that instantiateItem adds to the container and returns as the page key.
         */
        public View inflatedLayout;
        public ConnectingLine line;
    }


    /**
     * With POSITION_NONE, ViewPager treats every page as gone on notifyDataSetChanged. It destroys
     * and re-instantiates them all, so bindView runs again with fresh data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
